package com.ixlerel.dev145147.app654778;

//Listens to the fetching of a live stream's status for an AudioItem
final class TrackFetchListener implements StreamInfoTask.PlaybackListener {

	final Audioplayer_1587428030_9f73b5edfd player;
	final AudioItem item;


	TrackFetchListener( Audioplayer_1587428030_9f73b5edfd player, AudioItem item ) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onStreamInfo( StreamInfo result ) {
		// Hands the result to the player along with the item this listener was created for.
		player.showTrackInfo( item, result );
	}

	@Override
	public final void onStatus( String streamUri, int status ) {
		// Only STATUS_BAD_REPLY and STATUS_NOT_FOUND replace lastBadHtml; other statuses keep the earlier copy.
		if( status == StreamInfoTask.STATUS_BAD_REPLY || status == StreamInfoTask.STATUS_NOT_FOUND ) {
			// Keep a copy of the stream uri
			player.lastBadHtml = streamUri;					
		}
	}

}
