/*
 * Shows dialog 2 for one item without waiting for tags, matching what this player's
 * ItemDetailsCallback shows for null details; the player and the item are fixed at construction.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428778_e721b1a844_ItemDetailsRunnable implements Runnable {
    final Audioplayer_1587428778_e721b1a844 player;
    final AudioItem audioItem;

    Audioplayer_1587428778_e721b1a844_ItemDetailsRunnable(Audioplayer_1587428778_e721b1a844 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    /**
     * Shows title and description only, with artist, album, year and shoutcast always empty.
     */
    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        // infoTask and pendingItem are cleared before the fields, so the player holds no pending
        // request from here on.
        this.player.pendingItem = null;
        this.player.infoTitle = this.audioItem.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.audioItem.description;
        this.player.infoScrollY = 0;
        this.player.showingInfo = true;
        this.player.showDialog(2);
    }
}
