/*
 * Holds one parsed status reply, whose fields StreamInfoTask fills in directly. The shared EMPTY
 * instance keeps zeros and an empty title.
 */
package com.ixlerel.dev145147.app654778;

/**
 * A live stream's status, as its server's /7.html page gives it. status is 0 when the stream is offline.
 */
final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo();

    int status;
    int currentListeners;
    int uniqueListeners;
    int peakListeners;
    int maxListeners;
    int bitrate;
    String songTitle = "";

    /** The "no data" value, which callers recognise by identity. */
    static StreamInfo empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }
}
