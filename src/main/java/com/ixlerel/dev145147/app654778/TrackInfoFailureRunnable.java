package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    final Audioplayer_1587428778_e721b1a844 player;

    TrackInfoFailureRunnable(Audioplayer_1587428778_e721b1a844 player) {
        this.player = player;
    }

    /**
     * Removes dialog 3 and shows a long toast in place of the info
     * dialog.
     */
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
