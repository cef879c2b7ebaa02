/*
 * Callback that takes the track details delivered for one captured audio item, copies them into
 * the player's track-info fields, and opens dialog 2 to show them. It first closes dialog 3 and
 * clears the player's trackInfoTask reference, so the in-progress state ends before the info view
 * starts.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428546_a14f870487_ItemDetailsCallback
        implements InfoCallback
{
    final Audioplayer_1587428546_a14f870487 player;
    /**
     * The item supplies the title and description, because only artist, album and year are read
     * from the details.
     */
    final AudioItem item;

    Audioplayer_1587428546_a14f870487_ItemDetailsCallback(Audioplayer_1587428546_a14f870487 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails)
    {
        player.removeDialog(3);
        player.trackInfoTask = null;
        player.trackInfoTitle = item.title;
        // Null details become empty strings, so values from a previously shown track never remain.
        if (trackDetails != null)
        {
            player.trackInfoArtist = trackDetails.artist;
            player.trackInfoAlbum = trackDetails.album;
            player.trackInfoYear = trackDetails.year;
        }
        else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The shoutcast text is cleared and the description is taken from the captured item.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        // The scroll position is reset so the new track's info opens at the top.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoItem = null;
        // The dialog is shown only after every field is set and showingTrackInfo is true.
        player.showDialog(2);
    }
}
