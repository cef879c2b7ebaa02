/*
 * Runs on the given player activity: removes its dialog with id 3 and shows a long toast saying
 * the track info couldn't be fetched.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1587428595_396e6197d0 player;

    TrackInfoErrorRunnable(Audioplayer_1587428595_396e6197d0 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
