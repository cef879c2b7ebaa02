/*
 * run() does what this player's ItemDetailsCallback does with null tags, without waiting for any:
 * it clears trackInfoTask and trackInfoItem first, then fills the fields and swaps dialog 3 for
 * dialog 2.
 */
package com.ixlerel.dev145147.app654778;

/**
 * A fallback that shows dialog 2 with only the item's title and description. The other fields are
 * emptied so values from an earlier track do not show.
 */
final class Audioplayer_1587428696_1b9cd96783_ItemDetailsRunnable implements Runnable {
    final Audioplayer_1587428696_1b9cd96783 player;
    final AudioItem item;

    Audioplayer_1587428696_1b9cd96783_ItemDetailsRunnable(Audioplayer_1587428696_1b9cd96783 activity, AudioItem item) {
        this.player = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        this.player.trackInfoItem = null;
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        // Scroll and showingTrackInfo are set before showDialog(2), the last step, like every
        // other field.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
