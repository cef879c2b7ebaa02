/*
 * The failure path of a track-info request: run() closes the progress dialog by its id constant
 * and shows a long toast in place of any details, leaving every track-info field untouched.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class Audioplayer_1587428643_15c41419ba_DetailsFailedRunnable implements Runnable {

    final Audioplayer_1587428643_15c41419ba outer;

    Audioplayer_1587428643_15c41419ba_DetailsFailedRunnable(Audioplayer_1587428643_15c41419ba player) {
        super();
        outer = player;
    }

    @Override
    public final void run() {
        // Toast needs a thread with a Looper, so this Runnable has to be run on the UI thread.
        outer.removeDialog(Audioplayer_1587428643_15c41419ba.PROGRESS_DIALOG_ID);
        Toast.makeText(outer,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
                .show();
    }
}
