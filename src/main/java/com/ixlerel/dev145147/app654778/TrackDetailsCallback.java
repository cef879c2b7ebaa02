/*
 * Fills the player's track-info fields once details arrive. Artist, album and year come from the
 * details, or are blank when none came. Title and description always come from the item, and then
 * dialog 3 is replaced by dialog 2.
 */
package com.ixlerel.dev145147.app654778;

//Listens to the fetching of AudioItem details
final class TrackDetailsCallback implements InfoCallback {

	final Audioplayer_1587428030_9f73b5edfd player;
	final AudioItem item;


	TrackDetailsCallback( Audioplayer_1587428030_9f73b5edfd player, AudioItem item ) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackDetails( TrackDetails details ) {
		player.removeDialog( 3 );
		player.trackInfoTask = null;
		player.trackInfoTitle = item.title;
		// A null result still shows the dialog, with empty fields.
		if( details != null ) {
			player.trackInfoArtist = details.artist;
			player.trackInfoAlbum = details.album;
			player.trackInfoYear = details.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.pendingTrackItem = null;
		player.showDialog( 2 );
	}

}
