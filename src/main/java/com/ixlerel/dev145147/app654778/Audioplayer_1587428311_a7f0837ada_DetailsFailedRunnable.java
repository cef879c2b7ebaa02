/*
 * Runnable that reports a failed track-info lookup on the player activity passed to its
 * constructor. The activity's dialog 3 is dropped and a long toast with the
 * unable_to_get_track_info text is shown on that activity.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class Audioplayer_1587428311_a7f0837ada_DetailsFailedRunnable implements Runnable
{
	final Audioplayer_1587428311_a7f0837ada player;

	Audioplayer_1587428311_a7f0837ada_DetailsFailedRunnable(Audioplayer_1587428311_a7f0837ada activity)
	{
		super();
		this.player = activity;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
