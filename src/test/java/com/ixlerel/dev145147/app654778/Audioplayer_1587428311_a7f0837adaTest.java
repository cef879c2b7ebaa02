/*
 * Inherits the ScreenTestBase checks unchanged and runs them against the screen that screen()
 * returns.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Activity;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audioplayer_1587428311_a7f0837ada from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428311_a7f0837adaTest extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428311_a7f0837ada.class;
    }
}
