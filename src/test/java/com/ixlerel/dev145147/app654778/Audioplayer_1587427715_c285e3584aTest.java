package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Audioplayer_1587427715_c285e3584a from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587427715_c285e3584aTest extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587427715_c285e3584a.class;
    }

    /** Unlike the first screen, this one hands a live stream's status to the dialog through its AudioPlayerStreamListener. */
    @Test
    public void aLiveStreamsTrackInfoShowsItsStatus() throws Exception {
        AppHost host = new AppHost();
        ActivityController<? extends Activity> controller = host.open(screen());
        controller.get().onContextItemSelected(AppHost.contextItem(controller.get(), 2, 6));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Stream is online"));
        controller.pause().stop().destroy();
        host.shutDown();
    }
}
