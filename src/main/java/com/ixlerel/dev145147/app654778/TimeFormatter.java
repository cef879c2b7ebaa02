/*
 * Cuts the time down to whole seconds and treats a negative time as zero.
 */
package com.ixlerel.dev145147.app654778;

import java.util.Locale;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour up.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        // For example, 3,725,000 ms is 3725 s, which gives hours 1, minutes 62 % 60 = 2 and
        // seconds 5, so "1:02:05"; Locale.ROOT keeps the digits ASCII.
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds % 60);
    }
}
