package com.ixlerel.dev145147.app654778;

/**
 * Fills the owner's track-info fields for one item and then shows dialog 2.
 */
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
        // Dialog 3 is removed before dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1587427982_1b6a00e3ba.access$5300(owner);
        owner.infoTitle = item.title;

        if (trackDetails != null)
        {
            owner.infoArtist = trackDetails.artist;
            owner.infoAlbum = trackDetails.album;
            owner.infoGenre = trackDetails.genre;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }

        // The comment is always cleared, even when details arrive.
        owner.infoComment = "";
        owner.infoUrl = item.description;
        Audioplayer_1587427982_1b6a00e3ba.access$5100(owner);

        owner.trackInfoVisible = true;
        Audioplayer_1587427982_1b6a00e3ba.access$5500(owner);
        owner.showDialog(2);
    }
}
