package com.ixlerel.dev145147.app654778;

/**
 * Forwards fetch results, together with the item it was built for, to the owning activity.
 */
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
        // Only codes -3 and -1 keep their message on the owner. Other codes are ignored.
        if (((code == -3) || (code == -1)))
        {
            owner.lastBadHtml = streamUri;
            return;
        }
    }
}
