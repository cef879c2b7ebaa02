/*
 * Runs ScreenTestBase's shared checks against Audioplayer_1587428696_1b9cd96783 and adds one more:
 * its track info dialog must show the tags that the test gives the bundled bells.wav.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audioplayer_1587428696_1b9cd96783 from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428696_1b9cd96783Test extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428696_1b9cd96783.class;
    }

    /** The screen's own ItemDetailsCallback, not the first screen's, puts the file's tags in the dialog. */
    @Test
    public void trackInfoShowsTheTagsOfTheFile() throws Exception {
        // The helper tags this asset and then reads row 0's info, so this holds only while row 0
        // of this screen plays bells.wav.
        assertTrackInfoShowsTheTagsOf("bells.wav");
    }
}
