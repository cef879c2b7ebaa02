/*
 * Fills the activity's track-info fields from one audio item when no fetched details are
 * available. It removes progress dialog 3, clears the task and pending item, then opens dialog 2.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Shows track info from the item alone, with artist, album, year and shoutcast blank. Here the
 * pending item is cleared before the fields are set, unlike in Audioplayer_1587428465_9471cb56b6_ItemDetailsCallback.
 */
final class Audioplayer_1587428465_9471cb56b6_ItemDetailsRunnable implements Runnable {
    final Audioplayer_1587428465_9471cb56b6 activity;
    final AudioItem audioItem;

    Audioplayer_1587428465_9471cb56b6_ItemDetailsRunnable(Audioplayer_1587428465_9471cb56b6 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // The progress dialog is removed before the info dialog is shown, so the two are never
        // open together.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        // Scroll offset 0 makes the dialog open at the top of the text.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
