/*
 * run() is the no-tags counterpart of this player's ItemDetailsCallback: it clears infoTask and
 * pendingInfoItem, closes the progress dialog and opens the details dialog, but never reads any
 * tags.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Fills the track-info fields from the item's title and description only. The rest are cleared so
 * no earlier track's values remain.
 */
final class Audioplayer_1587428643_15c41419ba_ItemDetailsRunnable implements Runnable {

    final Audioplayer_1587428643_15c41419ba outer;

    final AudioItem item;

    Audioplayer_1587428643_15c41419ba_ItemDetailsRunnable(Audioplayer_1587428643_15c41419ba player,
            AudioItem item) {
        super();
        outer = player;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(Audioplayer_1587428643_15c41419ba.PROGRESS_DIALOG_ID);
        outer.infoTask = null;
        outer.pendingInfoItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // The scroll position and the showingTrackInfo flag are set before showDialog is called,
        // as all the other fields are.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1587428643_15c41419ba.DETAILS_DIALOG_ID);
    }
}
