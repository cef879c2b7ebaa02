/*
 * Reruns every test inherited from Audioplayer_1587428740_48443f6afcTest, with screen() returning
 * this screen instead of its sibling.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Activity;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audioplayer_1587428465_9471cb56b6 from its launcher entry; its playlist is expandable, as its sibling's is. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428465_9471cb56b6Test extends Audioplayer_1587428740_48443f6afcTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428465_9471cb56b6.class;
    }
}
