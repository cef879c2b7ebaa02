/*
 * Declares what a bound screen calls: most methods take a track's uri as the key of its entry, the
 * same key Listener receives with each new CacheState, while setCurrentFile, getCacheDirectory and
 * mergeAndDeleteFile work on the cache as a whole. CacheItem.CacheState is the status type used in
 * both directions.
 */
package com.ixlerel.dev145147.app654778;

import android.app.PendingIntent;

import com.ixlerel.dev145147.app654778.CacheItem.CacheState;

/**
 * What a screen bound to AudioCacheService asks of it: the state of each track's cache entry, downloads and deletes,
 * and the cache file that the entries are kept in.
 */
public interface CacheBinderState {

    /** Told of every change to an entry of an AudioCacheMap. */
    interface Listener {
        void onStatusChanged(String uri, CacheState status);
    }

    CacheItem getCacheItem(String uri);

    boolean isDownloaded(String uri);

    boolean isCached(String uri);

    String getFilePath(String uri);

    String getCacheFileName(String uri);

    void setMarked(String uri, boolean marked);

    void setStatus(String uri, CacheState status);

    void setStatusWithProgress(String uri, int progress, CacheState status);

    void setProgress(String uri, int progress);

    void setCurrentFile(String filename);

    boolean startDownload(String uri);

    String getCacheDirectory();

    void cancelDownload(String uri);

    boolean deleteCachedFile(String uri);

    void mergeAndDeleteFile(String filename);

    boolean enqueueDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent pendingIntent);
}
