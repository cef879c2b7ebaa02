/*
 * A Runnable bound to one player and one item: run() closes dialog 3, clears the player's pending
 * task and item, fills the track-info fields from the item and opens dialog 2.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428546_a14f870487_ItemDetailsRunnable
        implements Runnable
{
    final Audioplayer_1587428546_a14f870487 player;
    final AudioItem item;

    Audioplayer_1587428546_a14f870487_ItemDetailsRunnable(Audioplayer_1587428546_a14f870487 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.trackInfoTask = null;
        player.trackInfoItem = null;
        player.trackInfoTitle = item.title;
        // Artist, album, year and Shoutcast are set to empty rather than left alone, so no earlier
        // track's values show.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        // Shown last, after showingTrackInfo is set.
        player.showDialog(2);
    }
}
