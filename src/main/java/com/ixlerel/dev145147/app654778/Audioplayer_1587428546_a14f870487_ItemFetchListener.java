/*
 * Receives the outcome of a stream-info fetch for one item: success hands the info and the item
 * captured at construction to player.loadTrackInfo, and the two listed failure statuses leave the
 * stream uri in player.lastBadHtml.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428546_a14f870487_ItemFetchListener
        implements StreamInfoTask.PlaybackListener
{
    final Audioplayer_1587428546_a14f870487 player;
    final AudioItem item;

    Audioplayer_1587428546_a14f870487_ItemFetchListener(Audioplayer_1587428546_a14f870487 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        // Passes the stream info together with the item captured at creation.
        player.loadTrackInfo(item, streamInfo);
    }

    @Override
    public final void onStatus(String streamUri, int code)
    {
        // Only STATUS_BAD_REPLY and STATUS_NOT_FOUND record the uri. Every other code is ignored.
        if ((code == StreamInfoTask.STATUS_BAD_REPLY) || (code == StreamInfoTask.STATUS_NOT_FOUND)) {
            // A later matching failure overwrites the uri stored here; nothing in this class ever
            // clears it.
            player.lastBadHtml = streamUri;
        }
    }
}
