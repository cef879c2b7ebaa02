/*
 * Carries one fetch's result back to the player: onStreamInfo calls loadTrackInfo, and onStatus
 * may record the failing uri in lastBadHtml. The player and item are final and set once, so every
 * call of either method refers to the same pair.
 */
package com.ixlerel.dev145147.app654778;

/**
 * A playback listener bound to one item. Failures of other types leave lastBadHtml unchanged.
 */
final class Audioplayer_1587428696_1b9cd96783_ItemFetchListener implements StreamInfoTask.PlaybackListener {
    final Audioplayer_1587428696_1b9cd96783 player;
    final AudioItem item;

    Audioplayer_1587428696_1b9cd96783_ItemFetchListener(Audioplayer_1587428696_1b9cd96783 activity, AudioItem item) {
        this.player = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        // The captured item goes along with the stream info.
        this.player.loadTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onStatus(String streamUri, int code) {
        // the stream uri is kept only for STATUS_BAD_REPLY and STATUS_NOT_FOUND
        if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND) {
            // Each recorded failure replaces the previous uri.
            this.player.lastBadHtml = streamUri;
		}
    }
}
