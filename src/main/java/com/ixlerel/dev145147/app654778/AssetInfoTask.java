/*
 * A TrackInfoTask that reads a bundled asset's tags in doInBackground and passes the resulting
 * TrackDetails, or null when the retriever could not read the data, to the callback in
 * onPostExecute.
 */
package com.ixlerel.dev145147.app654778;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset, given as the descriptor that AssetManager.openFd returned; the descriptor is
 * closed when done.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackDetails> {
    private final InfoCallback callback;

    AssetInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackDetails doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length are needed because an asset's descriptor points into the app
            // package, not at a file of its own.
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return TrackDetails.from(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever is released and the descriptor closed whether reading succeeded or
            // failed.
            try {
                retriever.release();
                files[0].close();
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
