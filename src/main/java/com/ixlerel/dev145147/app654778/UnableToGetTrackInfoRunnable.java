/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the Context.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

//Enables a GUI update to take place
final class UnableToGetTrackInfoRunnable implements Runnable {

	final Audioplayer_1587428030_9f73b5edfd player;


	UnableToGetTrackInfoRunnable( Audioplayer_1587428030_9f73b5edfd player ) {
		super();
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog( 3 );
		Toast.makeText( player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}

}
