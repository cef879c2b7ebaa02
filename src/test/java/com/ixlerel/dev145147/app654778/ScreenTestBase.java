/*
 * Holds the checks every screen shares: a subclass names its activity in screen(), and JUnit runs
 * the inherited test against it under the subclass's runner. The test opens the screen through a
 * fresh AppHost, waits for rows and plays the first one. It then checks that the same title
 * reaches the service, the player bar and the track info dialog. trackInfo and the two assert
 * helpers serve subclasses that add their own checks, and each of them builds and shuts down its
 * own host.
 */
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

    /**
     * Gives the activity class that every test and helper here opens.
     */
    protected abstract Class<? extends Activity> screen();

    @Test
    public void opensWithItsRowsPlaysARowAndShowsItsTrackInfo() throws Exception {
        AppHost host = new AppHost();
        ActivityController<? extends Activity> controller = host.open(screen());
        Activity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.recycler);
        // At least two rows must be bound before the first row's title is read and clicked.
        host.await(() -> rows.getChildCount() >= 2);
        String title = text(rows.getChildAt(0), R.id.row_title);

        rows.getChildAt(0).performClick();
        AudioService service = host.service(AudioService.class);
        host.await(service::isPlaying);
        host.settle();
        // The first row's title is the reference, and the service's now-playing text and the
        // player bar must both match it.
        assertEquals(title, service.getNowPlayingText());
        assertEquals(title, text(screen.getWindow().getDecorView(), R.id.track_title));

        // Row 0 with context item 6 is the track info request the other tests use as well; the
        // info arrives as an AlertDialog, which is awaited before settling.
        screen.onContextItemSelected(AppHost.contextItem(screen, 0, 6));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(title, text(info.getWindow().getDecorView(), R.id.title_text));

        controller.pause().stop().destroy();
        host.shutDown();
    }

    /** Opens the screen, asks for the track info of a row, and gives the dialog's view once it shows. */
    protected View trackInfo(AppHost host, int row) throws Exception {
        ActivityController<? extends Activity> controller = host.open(screen());
        controller.get().onContextItemSelected(AppHost.contextItem(controller.get(), row, 6));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The activity and host are gone by the time this returns, so callers read only views that
        // were already filled in.
        controller.pause().stop().destroy();
        host.shutDown();
        return info;
    }

    /** The screen's own helpers put the tags of a bundled file in the dialog, the year slot from the year tag. */
    protected void assertTrackInfoShowsTheTagsOf(String asset) throws Exception {
        AppHost host = new AppHost();
        host.tagAsset(asset, "Bell Ringers", "Peals", "2019");
        // Row 0 must play the tagged asset for the artist and year to match.
        View info = trackInfo(host, 0);
        assertEquals("Bell Ringers", text(info, R.id.artist_text));
        assertEquals("2019", text(info, R.id.year_text));
    }

    /** The screen's own helpers hand the live stream's status (the third row) to the dialog. */
    protected void assertTrackInfoShowsTheLiveStatus() throws Exception {
        View info = trackInfo(new AppHost(), 2);
        assertEquals("Live\n\nTest Artist - Test, Song", text(info, R.id.title_text));
        assertEquals("Stream is online", text(info, R.id.shoutcast_text).split("\n")[0]);
    }

    /**
     * A view that is missing throws NullPointerException, and one that is not a TextView throws
     * ClassCastException.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
