/*
 * Binds one item to a stream-info fetch: onStreamInfo passes the info with that item to
 * player.showTrackInfo, and onStatus keeps the uri of two kinds of failure. The item never
 * changes, so a late result still names the item it was made for.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428778_e721b1a844_ItemFetchListener implements StreamInfoTask.PlaybackListener {
    final Audioplayer_1587428778_e721b1a844 player;
    final AudioItem audioItem;

    Audioplayer_1587428778_e721b1a844_ItemFetchListener(Audioplayer_1587428778_e721b1a844 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.player.showTrackInfo(this.audioItem, streamInfo);
    }

    /**
     * Only STATUS_BAD_REPLY and STATUS_NOT_FOUND keep the stream uri. Any other code leaves
     * lastBadHtml unchanged.
     */
    @Override
    public final void onStatus(String streamUri, int response) {
        if (response == StreamInfoTask.STATUS_BAD_REPLY || response == StreamInfoTask.STATUS_NOT_FOUND) {
            this.player.lastBadHtml = streamUri;
        }
    }
}
