/*
 * Removes the owner activity's dialog 3 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev145147.app654778;

import android.widget.Toast;

final class Audioplayer_1587427982_1b6a00e3ba_DetailsFailedRunnable implements Runnable
{
    final Audioplayer_1587427982_1b6a00e3ba owner;

    Audioplayer_1587427982_1b6a00e3ba_DetailsFailedRunnable(final Audioplayer_1587427982_1b6a00e3ba activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
