/*
 * Reads the tags off the main thread and hands the TrackDetails, or null when reading failed, to
 * the callback on the main thread.
 */
package com.ixlerel.dev145147.app654778;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an audio file from its uri, such as a file on an HTTP server.
 */
final class RemoteInfoTask extends TrackInfoTask<String, TrackDetails> {
    private final InfoCallback callback;

    RemoteInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackDetails doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header map is empty; a RuntimeException from a uri that can't be opened or read
            // becomes a null result for the callback.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return TrackDetails.from(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Runs on every path, also after a failure, so the retriever is always released.
                retriever.release();
            } catch (IOException e) {
                // Nothing was kept open.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        callback.onTrackDetails(details);
    }
}
