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
        AppHost host = new AppHost();
        ActivityController<? extends Activity> controller = host.open(screen());
        host.tagAsset("chime.wav", "Bell Ringers", "Peals", "2019");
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
