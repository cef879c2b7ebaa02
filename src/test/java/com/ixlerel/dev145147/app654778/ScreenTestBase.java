package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What every screen does, opened from its launcher entry: it shows its rows, a row plays, and its track info
 * dialog opens. Each screen's test names the screen.
 */
public abstract class ScreenTestBase {

    protected abstract Class<? extends Activity> screen();

    @Test
    public void opensWithItsRowsPlaysARowAndShowsItsTrackInfo() throws Exception {
        AppHost host = new AppHost();
        ActivityController<? extends Activity> controller = host.open(screen());
        Activity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.recycler);
        host.await(() -> rows.getChildCount() >= 2);
        String title = text(rows.getChildAt(0), R.id.row_title);

        rows.getChildAt(0).performClick();
        AudioService service = host.service(AudioService.class);
        host.await(service::isPlaying);
        host.settle();
        assertEquals(title, service.getNowPlayingText());
        assertEquals(title, text(screen.getWindow().getDecorView(), R.id.track_title));

        screen.onContextItemSelected(AppHost.contextItem(screen, 0, 6));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(title, text(info.getWindow().getDecorView(), R.id.title_text));

        controller.pause().stop().destroy();
        host.shutDown();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
