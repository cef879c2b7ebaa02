/*
 * Listens to a stream-info fetch for one audio item on behalf of the owner activity. Results go to
 * showTrackInfo together with that item, and status codes are filtered as noted below.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587427982_1b6a00e3ba_ItemFetchListener implements StreamInfoTask.PlaybackListener
{
    final Audioplayer_1587427982_1b6a00e3ba owner;
    final AudioItem item;

    Audioplayer_1587427982_1b6a00e3ba_ItemFetchListener(final Audioplayer_1587427982_1b6a00e3ba activity, final AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(final StreamInfo fetchResult)
    {
        owner.showTrackInfo(item, fetchResult);
    }

    @Override
    public final void onStatus(final String streamUri, final int code)
    {
        // Only STATUS_BAD_REPLY and STATUS_NOT_FOUND keep the stream uri; other codes are ignored.
        if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND)
        {
            // Each matching code overwrites the previous lastBadHtml value with this stream uri.
            owner.lastBadHtml = streamUri;
            return;
        }
    }
}
