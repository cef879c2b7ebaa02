/*
 * Each check reads Environment.getExternalStorageState() afresh, so the answer follows mounts and
 * unmounts between calls; a read-only mount counts as available but not writable, which also turns
 * auto download off.
 */
package com.ixlerel.dev145147.app654778;

import android.os.Environment;

/**
 * The conditions that saving tracks for offline use depends on, all read from the state of external storage, where
 * the saved tracks live.
 */
public final class CacheSettings {

    /**
     * Static helpers only; no instance is ever made.
     */
    private CacheSettings() {
    }

    /** Saved files can be written and deleted. */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Saved files can be read, so an entry whose file exists there can be trusted. */
    public static boolean isStorageAvailable() {
        return isExternalStorageWritable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /** Queued downloads may be started again. */
    public static boolean isAutoDownloadEnabled() {
        return isExternalStorageWritable();
    }
}
