package com.ixlerel.dev145147.app654778;

/**
 * Passes stream info for one item back to the player. It also records the message for some error
 * statuses.
 */
final class Audioplayer_1587428595_396e6197d0_ItemFetchListener implements StreamInfoTask.PlaybackListener {

    final Audioplayer_1587428595_396e6197d0 player;
    final AudioItem item;

    Audioplayer_1587428595_396e6197d0_ItemFetchListener(Audioplayer_1587428595_396e6197d0 audioplayer_1587428595_396e6197d0, AudioItem audioitem) {
        player = audioplayer_1587428595_396e6197d0;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        player.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only codes -3 and -1 store the message. Other status codes are ignored.
        if (i == -3 || i == -1) {
            player.lastBadHtml = s;
        }
    }
}
