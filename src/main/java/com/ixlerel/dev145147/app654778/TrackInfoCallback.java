package com.ixlerel.dev145147.app654778;

/**
 * Fills the player's track info fields from fetched details, then shows dialog 2.
 */
final class TrackInfoCallback implements InfoCallback {

    final Audioplayer_1587428595_396e6197d0 player;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1587428595_396e6197d0 audioplayer_1587428595_396e6197d0, AudioItem audioitem) {
        player = audioplayer_1587428595_396e6197d0;
        item = audioitem;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackdetails) {
        player.removeDialog(3);
        Audioplayer_1587428595_396e6197d0.access$5300(player);
        player.trackInfoTitle = item.title;
        if (trackdetails != null) {
            player.trackInfoArtist = trackdetails.artist;
            player.trackInfoAlbum = trackdetails.album;
            player.trackInfoGenre = trackdetails.genre;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoGenre = "";
        }
        // The comment is always cleared, even when details are present.
        player.trackInfoComment = "";
        player.trackInfoUrl = item.description;
        Audioplayer_1587428595_396e6197d0.access$5100(player);
        player.showTrackInfo = true;
        Audioplayer_1587428595_396e6197d0.access$5500(player);
        player.showDialog(2);
    }
}
