/*
 * Runs the ScreenTestBase checks on the screen named in screen().
 */
package com.ixlerel.dev145147.app654778;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audioplayer_1587427982_1b6a00e3ba from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587427982_1b6a00e3baTest extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587427982_1b6a00e3ba.class;
    }

    /** Its own details callback fills the dialog from the file's tags, the year slot from the year tag. */
    @Test
    public void trackInfoShowsTheTagsOfTheFile() throws Exception {
        // chime.wav is the track whose tags, year included, the dialog must show.
        assertTrackInfoShowsTheTagsOf("chime.wav");
    }
}
