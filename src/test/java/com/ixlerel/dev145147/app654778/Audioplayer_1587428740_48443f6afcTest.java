/*
 * Runs ScreenTestBase's shared checks against Audioplayer_1587428740_48443f6afc and adds two of
 * its own. The first follows the playlist refresh through the PlaylistManager's local broadcasts.
 * It records the bare name of every broadcast, triggers the refresh from the options menu, then
 * closes and reopens the screen to check that the saved list is loaded rather than rebuilt. The
 * second turns the screen while a track info fetch may still run. Each test builds its own AppHost
 * and shuts it down at the end.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Audioplayer_1587428740_48443f6afc from its launcher entry, and the refresh of its expandable playlist. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1587428740_48443f6afcTest extends ScreenTestBase {
    @Override
    protected Class<? extends Activity> screen() {
        return Audioplayer_1587428740_48443f6afc.class;
    }

    /** Refresh expands the list again and saves it; the screen opened again loads the saved list. */
    @Test
    public void refreshExpandsAndSavesAndAReopenedScreenLoadsTheSavedList() throws Exception {
        AppHost host = new AppHost();
        List<String> broadcasts = new ArrayList<>();
        // Each action is the app prefix, the screen's simple name and PlaylistManager.broadcast.
        // followed by the event; the receiver cuts this prefix off, so the list holds names such
        // as PLAYLIST_SAVED.
        String prefix = AppHost.APP + screen().getSimpleName() + ".PlaylistManager.broadcast.";
        IntentFilter filter = new IntentFilter(prefix + "PLAYLIST_LOADED");
        for (String name : new String[] {"PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"}) {
            filter.addAction(prefix + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction().substring(prefix.length()));
            }
        }, filter);
        ActivityController<? extends Activity> controller = host.open(screen());
        // Opening the screen already runs the manager through to PLAYLIST_SAVED; waiting for that
        // keeps the opening's broadcasts apart from the refresh's.
        host.await(() -> broadcasts.contains("PLAYLIST_SAVED"));

        // Cleared so that the EXPANDED and SAVED found next can only have come from the refresh.
        broadcasts.clear();
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        host.await(() -> broadcasts.contains("PLAYLIST_SAVED"));
        assertTrue(broadcasts.contains("PLAYLIST_EXPANDED"));
        // The first activity is fully torn down and the host settled before the second opens, so
        // nothing from the first screen is still pending.
        controller.pause().stop().destroy();
        host.settle();

        broadcasts.clear();
        controller = host.open(screen());
        RecyclerView rows = controller.get().findViewById(R.id.recycler);
        // Three bound rows mean the loaded list is shown; its third row is expected to be Bells.
        host.await(() -> rows.getChildCount() == 3);
        assertTrue(broadcasts.contains("PLAYLIST_LOADED"));
        // LOADED without NOT_LOADED shows that the reopened screen took the saved list instead of
        // building a new one.
        assertFalse(broadcasts.contains("PLAYLIST_NOT_LOADED"));
        assertEquals("Bells", ((TextView) rows.getChildAt(2).findViewById(R.id.row_title)).getText().toString());
        controller.pause().stop().destroy();
        host.shutDown();
    }

    /** Turned while the info of its bundled file is fetched, the screen loads its list again and still shows that info. */
    @Test
    public void turnedWhileFetchingTrackInfoShowsItOnceTurned() throws Exception {
        AppHost host = new AppHost();
        ActivityController<? extends Activity> controller = host.open(screen());
        // Row 0 with context item 6 is the same request ScreenTestBase uses to open track info,
        // and the activity is recreated right after, while the fetch may still run.
        controller.get().onContextItemSelected(AppHost.contextItem(controller.get(), 0, 6));
        controller.recreate();
        // Android shows the progress dialog again after the turn; Robolectric restores no managed dialog
        controller.get().showDialog(3);
        // Waiting for an AlertDialog means waiting for the info itself to arrive on the recreated
        // activity.
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        // Intro is the title expected for row 0 of this screen, which shows that the result
        // reached the new activity.
        assertEquals("Intro", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text));
        controller.pause().stop().destroy();
        host.shutDown();
    }
}
