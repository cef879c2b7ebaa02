/*
 * A plain mutable record with public fields; a new entry, including one from empty(), starts in
 * state NONE, unmarked, with no file name and progress 0.
 */
package com.ixlerel.dev145147.app654778;

/**
 * One track's entry in an AudioCacheMap: what the cache and the player are doing with it, whether its file is kept
 * for offline use, the name of that file in the cache directory, and the saved playback position.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    public boolean marked;
    public String fileName;
    public int progress;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
