/*
 * The failure path of a track-info request; the player's track-info fields and showingTrackInfo
 * stay as they were, and the player also serves as the toast's Context.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast instead of the track-info dialog.
 */
final class Audioplayer_1587428696_1b9cd96783_DetailsFailedRunnable implements Runnable {
    final Audioplayer_1587428696_1b9cd96783 player;

    Audioplayer_1587428696_1b9cd96783_DetailsFailedRunnable(Audioplayer_1587428696_1b9cd96783 activity) {
        this.player = activity;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
