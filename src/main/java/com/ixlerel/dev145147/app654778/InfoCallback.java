/*
 * Implemented by the players' ItemDetailsCallback classes, which treat null as no tags.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Receives, on the main thread, the tags that AssetInfoTask or RemoteInfoTask read: null when the file could not be
 * read.
 */
interface InfoCallback {
    void onTrackDetails(TrackDetails details);
}
