/*
 * Turns the tags read for one item, or null, into the player's info fields and swaps the progress
 * dialog for dialog 2. The item is captured at construction and supplies title and description;
 * infoTask and pendingItem are cleared, so the player holds no pending request once the dialog
 * opens.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428778_e721b1a844_ItemDetailsCallback implements InfoCallback {
    final Audioplayer_1587428778_e721b1a844 player;
    final AudioItem audioItem;

    Audioplayer_1587428778_e721b1a844_ItemDetailsCallback(Audioplayer_1587428778_e721b1a844 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null trackDetails shows the title and
     * description with empty artist, album and year.
     */
    @Override
    public final void onTrackDetails(TrackDetails trackDetails) {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.infoTitle = this.audioItem.title;
        // Non-null tags are copied field by field, so whatever they hold, null included, goes
        // straight into the player.
        if (trackDetails != null) {
            this.player.infoArtist = trackDetails.artist;
            this.player.infoAlbum = trackDetails.album;
            this.player.infoYear = trackDetails.year;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        // The shoutcast field is always cleared on this path.
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.audioItem.description;
        // The info fields and showingInfo are set before dialog 2 is shown.
        this.player.infoScrollY = 0;
        this.player.showingInfo = true;
        this.player.pendingItem = null;
        this.player.showDialog(2);
    }
}
