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

/** Audioplayer_1587428696_1b9cd96783 from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428696_1b9cd96783Test extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428696_1b9cd96783.class;
    }

    /** The screen's own $17 helper, not the first screen's, puts the file's tags in the dialog. */
    @Test
    public void trackInfoShowsTheTagsOfTheFile() throws Exception {
        AppHost host = new AppHost();
        host.tagAsset("bells.wav", "Bell Ringers", "Peals", "2019");
        ActivityController<? extends Activity> controller = host.open(screen());
        controller.get().onContextItemSelected(AppHost.contextItem(controller.get(), 0, 6));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Bell Ringers", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("2019", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        controller.pause().stop().destroy();
        host.shutDown();
    }
}
