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
        player.trackInfoTask = null;
        player.trackInfoTitle = item.title;
        if (trackdetails != null) {
            player.trackInfoArtist = trackdetails.artist;
            player.trackInfoAlbum = trackdetails.album;
            player.trackInfoYear = trackdetails.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The shoutcast text is always cleared, even when details are present.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoItem = null;
        player.showDialog(2);
    }
}
