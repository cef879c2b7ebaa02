package com.ixlerel.dev145147.app654778;

//Inner class to listen to fetching of AudioItem details
final class TrackFetchListener implements StreamInfoTask.PlaybackListener {

	final Audioplayer_1587428030_9f73b5edfd player;
	final AudioItem item;


	TrackFetchListener( Audioplayer_1587428030_9f73b5edfd audioplayer_1587428030_9f73b5edfd, AudioItem item ) {
		super();
		this.player = audioplayer_1587428030_9f73b5edfd;
		this.item = item;
	}

	@Override
	public final void onStreamInfo( StreamInfo result ) {
		// Hands the result to the player along with the item this listener was created for.
		player.showTrackInfo( item, result );
	}

	@Override
	public final void onStatus( String html, int status ) {
		// Only statuses -3 and -1 replace lastBadHtml; any other status keeps the earlier copy.
		if( status == -3 || status == -1 ) {
			// Keep a copy of the html
			player.lastBadHtml = html;					
		}
	}

}
