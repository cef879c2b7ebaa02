/*
 * Runnable that closes the player's dialog 3 and then shows a long toast saying track info could
 * not be obtained.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class Audioplayer_1587428546_a14f870487_DetailsFailedRunnable
        implements Runnable
{
    /**
     * The player owns dialog 3 and is also the context the toast is built with.
     */
    final Audioplayer_1587428546_a14f870487 player;

    Audioplayer_1587428546_a14f870487_DetailsFailedRunnable(Audioplayer_1587428546_a14f870487 player) {
        this.player = player;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the toast reports that track info is unavailable.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
