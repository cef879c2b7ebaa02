/*
 * Clears the player's pending track-info task and item and resets the scroll position to 0 before
 * switching from dialog 3 to dialog 2.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Fallback that shows dialog 2 with only the item's title and description. All other fields are empty.
 */
final class TrackInfoRunnable implements Runnable {

    final Audioplayer_1587428595_396e6197d0 player;
    final AudioItem item;

    TrackInfoRunnable(Audioplayer_1587428595_396e6197d0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.trackInfoTask = null;
        player.trackInfoItem = null;
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
