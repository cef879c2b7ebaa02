/*
 * Both callbacks write only to the player passed in, and the item is fixed at construction, so a
 * listener made for one item never reports another, even when the player has since moved on to a
 * different one.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Passes stream info for one item back to the player. It also records the stream's uri for some
 * error statuses.
 */
final class Audioplayer_1587428595_396e6197d0_ItemFetchListener implements StreamInfoTask.PlaybackListener {

    final Audioplayer_1587428595_396e6197d0 player;
    final AudioItem item;

    Audioplayer_1587428595_396e6197d0_ItemFetchListener(Audioplayer_1587428595_396e6197d0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        player.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onStatus(String streamUri, int code) {
        // Only these two codes store the uri. Other status codes are ignored.
        if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND) {
            // Each matching failure overwrites the previous uri, so lastBadHtml holds only the
            // latest one.
            player.lastBadHtml = streamUri;
        }
    }
}
