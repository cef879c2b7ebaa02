/*
 * onTrackDetails turns the tags that arrive, or null, into owner's track-info fields: it closes
 * dialog 3, clears trackInfoTask and pendingTrackItem, takes title and description from the
 * captured item, and opens dialog 2 last.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Shows the track-info dialog once track details arrive.
 */
final class Audioplayer_1587428740_48443f6afc_ItemDetailsCallback implements InfoCallback {
  /** The AudioPlayer instance we work on. */
  final Audioplayer_1587428740_48443f6afc owner;

  /** The AudioItem for which information is requested. */
  final AudioItem item;

  Audioplayer_1587428740_48443f6afc_ItemDetailsCallback(Audioplayer_1587428740_48443f6afc owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackDetails(TrackDetails details) {
    owner.removeDialog(3);
    owner.trackInfoTask = null;
    // The fields must be set before showDialog, which displays them.
    owner.trackInfoTitle = item.title;
    // Null tags give empty strings rather than nulls, so no earlier track's artist, album or year
    // survives.
    if (details != null) {
      owner.trackInfoArtist = details.artist;
      owner.trackInfoAlbum = details.album;
      owner.trackInfoYear = details.year;
    } else {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }
    // Shoutcast is always emptied here and the scroll is reset to the top.
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.pendingTrackItem = null;
    owner.showDialog(2);
  }
}
