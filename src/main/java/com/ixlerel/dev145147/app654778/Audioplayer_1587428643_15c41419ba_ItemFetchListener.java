/*
 * Two callbacks share only the fields set in the constructor: onStreamInfo calls
 * showTrackInfoDialog on outer and onStatus writes outer.lastBadHtml; neither keeps state of its
 * own, so one instance can receive both calls in any order.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Bound to one AudioItem. Stream info is passed to the outer dialog together with that item.
 */
final class Audioplayer_1587428643_15c41419ba_ItemFetchListener implements StreamInfoTask.PlaybackListener {

    final Audioplayer_1587428643_15c41419ba outer;

    final AudioItem item;

    Audioplayer_1587428643_15c41419ba_ItemFetchListener(
            Audioplayer_1587428643_15c41419ba player,
            AudioItem item) {
        super();
        outer = player;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        outer.showTrackInfoDialog(
                item,
                streamInfo);
    }

    @Override
    public final void onStatus(String streamUri,
            int code) {
        // Only failure codes -3 and -1 keep the stream URI; any other code leaves the earlier
        // lastBadHtml unchanged.
        if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND) {
            // The uri replaces any earlier value, so lastBadHtml names the latest bad stream.
            outer.lastBadHtml = streamUri;
        }
    }
}
