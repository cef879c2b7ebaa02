package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Audioplayer_1587428546_a14f870487 from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428546_a14f870487Test extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428546_a14f870487.class;
    }

    /** Track info goes through the screen's own helpers: $17 puts the file's tags, year included, in the dialog. */
    @Test
    public void trackInfoShowsTheTagsOfTheFile() throws Exception {
        AppHost host = new AppHost();
        host.tagAsset("bells.wav", "Bell Ringers", "Peals", "2019");
        assertEquals("2019", text(trackInfo(host, 0), R.id.year_text));
    }

    /** $16 hands the live stream's status to the dialog. */
    @Test
    public void trackInfoShowsTheStatusOfTheLiveStream() throws Exception {
        View info = trackInfo(new AppHost(), 2);
        assertEquals("Live\n\nTest Artist - Test, Song", text(info, R.id.title_text));
        assertEquals("Stream is online", text(info, R.id.shoutcast_text).split("\n")[0]);
    }

    private View trackInfo(AppHost host, int row) throws Exception {
        ActivityController<? extends Activity> controller = host.open(screen());
        controller.get().onContextItemSelected(AppHost.contextItem(controller.get(), row, 6));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        controller.pause().stop().destroy();
        host.shutDown();
        return info;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
