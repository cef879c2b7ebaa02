/*
 * The success path of a track-info request: onTrackDetails combines the read tags, or null, with
 * the title and description of the captured item, and clears trackInfoTask and trackInfoItem, so
 * the player holds no pending request once dialog 2 opens.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Fills the track-info fields for one item, closes dialog 3 and opens dialog 2.
 */
final class Audioplayer_1587428696_1b9cd96783_ItemDetailsCallback implements InfoCallback {
    final Audioplayer_1587428696_1b9cd96783 player;
    final AudioItem item;

    Audioplayer_1587428696_1b9cd96783_ItemDetailsCallback(Audioplayer_1587428696_1b9cd96783 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails) {
		this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        this.player.trackInfoTitle = this.item.title;
		// Null details leave artist, album and year as empty strings, never null.
		if (trackDetails != null) {
            this.player.trackInfoArtist = trackDetails.artist;
            this.player.trackInfoAlbum = trackDetails.album;
            this.player.trackInfoYear = trackDetails.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
		// Shoutcast is emptied whatever the tags hold, and the scroll resets to zero so the new
		// content starts at the top.
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.description;
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.trackInfoItem = null;
		this.player.showDialog(2);
    }
}
