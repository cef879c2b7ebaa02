/*
 * Callback that fills the player's track-info fields from the fetched details, or blanks them when
 * none arrived, and then switches from dialog 3 to dialog 2.
 */
package com.ixlerel.dev145147.app654778;

final class TrackInfoCallback implements InfoCallback {

    final Audioplayer_1587428595_396e6197d0 player;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1587428595_396e6197d0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        player.removeDialog(3);
        // Clearing the task and, further down, the pending item marks the lookup as finished on
        // the player.
        player.trackInfoTask = null;
        player.trackInfoTitle = item.title;
        // With null details, artist, album and year become empty strings, which gives the same
        // result as TrackInfoRunnable.
        if (details != null) {
            player.trackInfoArtist = details.artist;
            player.trackInfoAlbum = details.album;
            player.trackInfoYear = details.year;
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
