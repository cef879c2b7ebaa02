package com.ixlerel.dev145147.app654778;

// Enables a GUI update to take place
final class ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1587428030_9f73b5edfd player;
	final AudioItem item;


	ShowTrackInfoRunnable( Audioplayer_1587428030_9f73b5edfd audioplayer_1587428030_9f73b5edfd, AudioItem item ) {
		super();
		this.player = audioplayer_1587428030_9f73b5edfd;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog( 3 );
		Audioplayer_1587428030_9f73b5edfd.access$5300( player );
		Audioplayer_1587428030_9f73b5edfd.access$5500( player );
		// Only the title and description are known here; the other fields are blanked so no
		// earlier track's values remain.
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		Audioplayer_1587428030_9f73b5edfd.access$5100( player );
		player.showingTrackInfo = true;
		player.showDialog( 2 );
	}

}
