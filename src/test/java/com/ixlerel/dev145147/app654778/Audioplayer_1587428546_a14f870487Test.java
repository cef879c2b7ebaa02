/*
 * Runs the ScreenTestBase checks against the screen named in screen().
 */
package com.ixlerel.dev145147.app654778;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audioplayer_1587428546_a14f870487 from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428546_a14f870487Test extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428546_a14f870487.class;
    }

    /** Track info goes through the screen's own helpers: ItemDetailsCallback puts the file's tags, year included, in the dialog. */
    @Test
    public void trackInfoShowsTheTagsOfTheFile() throws Exception {
        // The dialog is checked against the tags read from bells.wav.
        assertTrackInfoShowsTheTagsOf("bells.wav");
    }

    /** ItemFetchListener hands the live stream's status to the dialog. */
    @Test
    public void trackInfoShowsTheStatusOfTheLiveStream() throws Exception {
        // The same shared check of the live status the other screens use, reached here through
        // ItemFetchListener.
        assertTrackInfoShowsTheLiveStatus();
    }
}
