/*
 * Runs the ScreenTestBase checks against the screen that screen() returns.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audioplayer_1587428595_396e6197d0 from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428595_396e6197d0Test extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428595_396e6197d0.class;
    }

    /** Unlike the first screen, this one hands a live stream's status to the dialog through its Audioplayer_1587428595_396e6197d0_ItemFetchListener. */
    @Test
    public void aLiveStreamsTrackInfoShowsItsStatus() throws Exception {
        // The shared helper checks the status shown for the live stream in the track info dialog.
        assertTrackInfoShowsTheLiveStatus();
    }
}
