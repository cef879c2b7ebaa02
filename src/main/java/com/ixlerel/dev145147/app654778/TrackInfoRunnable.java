package com.ixlerel.dev145147.app654778;

/**
 * Fallback that shows dialog 2 with only the item's title and URL. All other fields are empty.
 */
final class TrackInfoRunnable implements Runnable {

    final Audioplayer_1587428595_396e6197d0 player;
    final AudioItem item;

    TrackInfoRunnable(Audioplayer_1587428595_396e6197d0 audioplayer_1587428595_396e6197d0, AudioItem audioitem) {
        player = audioplayer_1587428595_396e6197d0;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1587428595_396e6197d0.access$5300(player);
        Audioplayer_1587428595_396e6197d0.access$5500(player);
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoGenre = "";
        player.trackInfoComment = "";
        player.trackInfoUrl = item.description;
        Audioplayer_1587428595_396e6197d0.access$5100(player);
        player.showTrackInfo = true;
        player.showDialog(2);
    }
}
