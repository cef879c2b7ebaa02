/*
 * Relays stream-info results for one AudioItem back to its activity: track info is shown for that
 * item, and the URI of a stream that returned a bad-reply or not-found status is kept in
 * lastBadHtml.
 */
package com.ixlerel.dev145147.app654778;

final class TrackStreamListener implements StreamInfoTask.PlaybackListener {
    final Audioplayer_1587428465_9471cb56b6 activity;
    final AudioItem audioItem;

    TrackStreamListener(Audioplayer_1587428465_9471cb56b6 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.audioItem, streamInfo);
    }

    @Override
    public final void onStatus(String streamUri, int code) {
        // Only these two codes keep the stream uri.
        if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND) {
            this.activity.lastBadHtml = streamUri;
        }
    }
}
