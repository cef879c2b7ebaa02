/*
 * Closes dialog 3 on the player and shows a long toast saying that track info could not be
 * fetched.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class AudioPlayerToastRunnable implements Runnable {
    final Audioplayer_1587427715_c285e3584a audioPlayer;

    AudioPlayerToastRunnable(Audioplayer_1587427715_c285e3584a audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        // The player itself serves as the Context for the toast.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
