/*
 * Updates the player's track-info fields from the item's title and description alone, blanking
 * artist, album, year and shoutcast. It then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev145147.app654778;

// Enables a GUI update to take place
final class ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1587428030_9f73b5edfd player;
	final AudioItem item;


	ShowTrackInfoRunnable( Audioplayer_1587428030_9f73b5edfd player, AudioItem item ) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog( 3 );
		// Clears the task and the pending item before the dialog is shown.
		player.trackInfoTask = null;
		player.pendingTrackItem = null;
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// Each new item starts scrolled to the top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog( 2 );
	}

}
