/*
 * Copies five tags from a MediaMetadataRetriever whose data source the caller has already set. A
 * missing tag becomes an empty string, so the fields are never null.
 */
package com.ixlerel.dev145147.app654778;

import android.media.MediaMetadataRetriever;

/**
 * The tags of an audio file, "" where the file has none.
 */
final class TrackDetails {
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String genre = "";

    /** Reads the tags of the retriever's data source. */
    static TrackDetails from(MediaMetadataRetriever retriever) {
        TrackDetails details = new TrackDetails();
        details.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        details.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        details.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        details.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        details.genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
        return details;
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        // extractMetadata returns null for a tag the source does not have.
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }
}
