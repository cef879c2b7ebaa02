/*
 * Takes track details for one audio item and fills the owner activity's track-info fields, then
 * swaps dialog 3 for dialog 2. Title and description always come from the item, while artist,
 * album and year come from the details, or are blanked when the details are null.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587427982_1b6a00e3ba_ItemDetailsCallback implements InfoCallback
{
    final Audioplayer_1587427982_1b6a00e3ba owner;
    final AudioItem item;

    Audioplayer_1587427982_1b6a00e3ba_ItemDetailsCallback(final Audioplayer_1587427982_1b6a00e3ba activity, final AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackDetails(final TrackDetails trackDetails)
    {
        owner.removeDialog(3);
        // Clearing the task and item fields marks the request finished before the dialog opens.
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;

        if (trackDetails != null)
        {
            owner.trackInfoArtist = trackDetails.artist;
            owner.trackInfoAlbum = trackDetails.album;
            owner.trackInfoYear = trackDetails.year;
        }
        else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // The shoutcast text is always cleared, even when details arrive.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
