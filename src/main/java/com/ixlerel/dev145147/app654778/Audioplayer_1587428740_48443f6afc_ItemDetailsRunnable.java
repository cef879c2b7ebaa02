/*
 * run() fills owner's track-info fields without any tags, matching this player's
 * ItemDetailsCallback given null details, but it clears trackInfoTask and pendingTrackItem before
 * the fields rather than after.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Shows the track-info dialog with only the item's title and description.
 */
final class Audioplayer_1587428740_48443f6afc_ItemDetailsRunnable implements Runnable {
  /** The AudioPlayer instance we work on. */
  final Audioplayer_1587428740_48443f6afc owner;

  /** The AudioItem for which information is requested. */
  final AudioItem item;

  Audioplayer_1587428740_48443f6afc_ItemDetailsRunnable(Audioplayer_1587428740_48443f6afc owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    owner.trackInfoTask = null;
    owner.pendingTrackItem = null;
    owner.trackInfoTitle = item.title;
    // Artist, album, year and Shoutcast are blanked so no values from a previous track remain.
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    // Scroll and showingTrackInfo are set before showDialog(2), which comes last.
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
