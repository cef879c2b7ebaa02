/*
 * Receives fetched track details for one audio item and copies them, with the item's own title and
 * description, into the activity's track-info fields before it reopens the info dialog.
 */
package com.ixlerel.dev145147.app654778;

/**
 * When details arrive, removes dialog 3, fills the track-info fields and shows dialog 2.
 */
final class Audioplayer_1587428465_9471cb56b6_ItemDetailsCallback implements InfoCallback {
    final Audioplayer_1587428465_9471cb56b6 activity;
    final AudioItem audioItem;

    Audioplayer_1587428465_9471cb56b6_ItemDetailsCallback(Audioplayer_1587428465_9471cb56b6 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        this.activity.removeDialog(3);
        // The fetch has finished, so the task reference is dropped before the fields are written.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        // Null details blanks artist, album and year, so values from an earlier track are never
        // shown.
        if (details != null) {
            this.activity.trackInfoArtist = details.artist;
            this.activity.trackInfoAlbum = details.album;
            this.activity.trackInfoYear = details.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast section is always blank on this path, whatever the details hold.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        // The dialog's scroll offset restarts at the top for each newly fetched track.
        this.activity.trackInfoScrollY = 0;
        // All fields are set before showDialog, so the dialog opens with them.
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
