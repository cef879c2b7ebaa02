/*
 * start() and stop() both remove any queued repeat first, so calling start() twice never runs two
 * loops; the first tick comes half a second after start().
 */
package com.ixlerel.dev145147.app654778;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second, from {@link #start()} until {@link #stop()}.
 */
public class BlinkTimer {
    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            // Posting only after tick.run() returns times each half second from the end of the
            // previous tick.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        handler.removeCallbacks(repeat);
        handler.postDelayed(repeat, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(repeat);
    }
}
