/*
 * onStreamInfo hands the fetched info, with the item fixed at construction, to
 * owner.showTrackInfo, and onStatus only ever writes owner.lastBadHtml. Neither method keeps
 * state, so the same listener may be told of a status and then of info.
 */
package com.ixlerel.dev145147.app654778;

/**
 * Fills in an AudioItem from fetched stream info on the owner player.
 */
final class Audioplayer_1587428740_48443f6afc_ItemFetchListener implements StreamInfoTask.PlaybackListener {
  /** The AudioPlayer instance we work on. */
  final Audioplayer_1587428740_48443f6afc owner;

  /** The AudioItem missing information. */
  final AudioItem item;

  Audioplayer_1587428740_48443f6afc_ItemFetchListener(Audioplayer_1587428740_48443f6afc owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo info) {
    owner.showTrackInfo(item, info);
  }

  @Override
  public final void onStatus(String streamUri, int errorCode) {
    // Only STATUS_BAD_REPLY and STATUS_NOT_FOUND keep the stream uri in owner.lastBadHtml.
    // Other failures discard it.
    if (errorCode == StreamInfoTask.STATUS_BAD_REPLY || errorCode == StreamInfoTask.STATUS_NOT_FOUND) {
      // The latest matching failure replaces any earlier uri.
      owner.lastBadHtml = streamUri;
    }
  }
}
