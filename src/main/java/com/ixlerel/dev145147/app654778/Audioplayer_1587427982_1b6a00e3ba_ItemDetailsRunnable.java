/*
 * Shows track info for an item without fetched details. It removes dialog 3, clears the pending
 * task and item, fills title and description from the item, blanks artist, album, year and
 * shoutcast text, resets the scroll to the top and opens dialog 2.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587427982_1b6a00e3ba_ItemDetailsRunnable implements Runnable
{
    final Audioplayer_1587427982_1b6a00e3ba owner;
    final AudioItem item;

    Audioplayer_1587427982_1b6a00e3ba_ItemDetailsRunnable(final Audioplayer_1587427982_1b6a00e3ba activity, final AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
