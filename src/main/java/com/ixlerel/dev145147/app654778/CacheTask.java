/*
 * The flag is only ever set, never cleared, so a token cannot be used again after cancel();
 * volatile lets the worker see it.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Cancellation token for a load or save of an AudioCacheMap: cancelled on the main thread, read on the worker.
 */
public class CacheTask {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
