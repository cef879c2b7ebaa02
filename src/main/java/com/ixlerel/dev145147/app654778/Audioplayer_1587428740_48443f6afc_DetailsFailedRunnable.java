/*
 * Unlike this player's ItemDetailsCallback and ItemDetailsRunnable, run() writes no track-info
 * field and leaves trackInfoTask and pendingTrackItem as they are; owner also serves as the
 * toast's Context.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure with a long toast. No track-info dialog is shown.
 */
final class Audioplayer_1587428740_48443f6afc_DetailsFailedRunnable implements Runnable {
  /** The AudioPlayer instance we work on. */
  final Audioplayer_1587428740_48443f6afc owner;

  Audioplayer_1587428740_48443f6afc_DetailsFailedRunnable(Audioplayer_1587428740_48443f6afc owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
