/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info text in the activity
 * it was given.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class Audioplayer_1587428465_9471cb56b6_DetailsFailedRunnable implements Runnable {
    final Audioplayer_1587428465_9471cb56b6 activity;

    Audioplayer_1587428465_9471cb56b6_DetailsFailedRunnable(Audioplayer_1587428465_9471cb56b6 audioplayer) {
        this.activity = audioplayer;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
