/*
 * Drives Audioplayer_1587428030_9f73b5edfd through AppHost the way a user would: playing rows and
 * using the player bar, sharing, shuffle and repeat, track info, offline saving and ringtones.
 * Every test gets a freshly opened screen from open() and a host that close() tears down. Because
 * of that, state kept in services or stored between runs is seen only through reopen() or a new
 * AppHost. Context items are picked by row and item number through AppHost.contextItem, and
 * asynchronous results are awaited on the host before anything is asserted.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The first screen, Audioplayer_1587428030_9f73b5edfd, opened from its launcher entry: a bundled tone, a remote
 * file and a live stream, and every job a user does with them.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {
    /**
     * Replaced partway through shuffleAndRepeatAreRememberedAcrossARestart, so close() always
     * shuts down the latest host.
     */
    private AppHost host;
    /**
     * controller and screen always refer to the same, most recently opened activity; reopen()
     * updates both together.
     */
    private ActivityController<Audioplayer_1587428030_9f73b5edfd> controller;
    private Audioplayer_1587428030_9f73b5edfd screen;

    @Before
    public void open() throws Exception {
        host = new AppHost();
        controller = host.open(Audioplayer_1587428030_9f73b5edfd.class);
        screen = controller.get();
    }

    @After
    public void close() {
        // Finishes the lifecycle of whichever activity is current, including one opened by
        // reopen(), before the host goes.
        controller.pause().stop().destroy();
        host.shutDown();
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Destroys only the activity and keeps the host and its services, so playback and saved data
     * carry over into the new screen.
     */
    private void reopen() throws Exception {
        controller.pause().stop().destroy();
        controller = host.open(Audioplayer_1587428030_9f73b5edfd.class);
        screen = controller.get();
    }

    @Test
    public void aRowPlaysAndThePlayerBarPausesAndMovesOn() throws Exception {
        // The screen opens with its title and three rows, with the bundled tone first.
        assertEquals("Studio Sessions", screen.getTitle().toString());
        assertEquals(3, rows().getChildCount());
        assertEquals("Bells", text(rows().getChildAt(0), R.id.row_title));

        // The service is taken from the host, and isPlaying is polled until the click has started
        // playback.
        AudioService service = host.service(AudioService.class);
        rows().getChildAt(0).performClick();
        host.await(service::isPlaying);
        host.settle();
        assertEquals("Bells", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals("0:05", text(screen.getWindow().getDecorView(), R.id.time_total));
        assertEquals("Playing", text(rows().getChildAt(0), R.id.row_status));

        // Pause must take effect before next is pressed; next then plays the second row, the
        // remote file, whose row shows Playing after the reopen.
        screen.findViewById(R.id.pause).performClick();
        host.await(service::isPaused);
        screen.findViewById(R.id.next).performClick();
        host.await(service::isPlaying);
        assertEquals("Remote intro", service.getNowPlayingText());

        // closed and opened again, the screen picks up the playback that went on in the service
        reopen();
        assertEquals("Remote intro", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals("Playing", text(rows().getChildAt(1), R.id.row_status));
    }

    @Test
    public void shareSendsTheTrackAsText() {
        // Row 1 is the remote file; item 4 is expected to start an ACTION_SEND activity whose text
        // names the track.
        screen.onContextItemSelected(AppHost.contextItem(screen, 1, 4));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text itself is the assertion message, so a failure prints what was sent.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Remote intro"));
    }

    @Test
    public void shuffleAndRepeatAreRememberedAcrossARestart() throws Exception {
        ImageView shuffle = screen.findViewById(R.id.indicator_shuffle);
        // The colour filter before any change is taken as the sequential state; the check only
        // needs it to differ once shuffle is turned on.
        Object sequential = shuffle.getColorFilter();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        assertNotEquals(sequential, shuffle.getColorFilter());

        // A new host drops everything held in memory, so the checked menu items and the service's
        // repeat mode must have outlived the old host.
        host.shutDown();
        host = new AppHost();
        reopen();
        // The menu is inflated by hand and passed through onPrepareOptionsMenu, which is expected
        // to set the checked items from the remembered modes.
        Menu menu = new MenuBuilder(screen);
        screen.getMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.service(AudioService.class).getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheTagsOfTheFile() throws Exception {
        // The tags are registered for bells.wav before the request, because the reader fetches
        // them only when the info is asked for.
        host.tagAsset("bells.wav", "Bell Ringers", "Peals", "2019");
        screen.onContextItemSelected(AppHost.contextItem(screen, 0, 6));
        // The wait is for the info AlertDialog; settling afterwards lets its fields be filled
        // before they are read.
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        host.settle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Bells", text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals("Bell Ringers", text(info.getWindow().getDecorView(), R.id.artist_text));
        assertEquals("Peals", text(info.getWindow().getDecorView(), R.id.album_text));
        assertEquals("2019", text(info.getWindow().getDecorView(), R.id.year_text));
    }

    @Test
    public void aTrackSavedForOfflineShowsSavedInItsRow() throws Exception {
        // Row 1, item 12 is expected to cache the remote file, and the wait polls the cache
        // service for that file's URI.
        screen.onContextItemSelected(AppHost.contextItem(screen, 1, 12));
        AudioCacheService cache = host.service(AudioCacheService.class);
        host.await(() -> cache.isCached(remoteUri()));
        // Reopening rebuilds the rows, so the saved state must come from the cache rather than
        // from the old row.
        reopen();
        assertEquals("Saved for offline", text(rows().getChildAt(1), R.id.row_status));
        // the saved copy can be deleted again from the same row
        screen.onContextItemSelected(AppHost.contextItem(screen, 1, 19));
        host.await(() -> !cache.isCached(remoteUri()));
    }

    private String remoteUri() {
        // Index 1 of the screen's track_files array is the remote file that row 1 shows.
        return screen.getResources().getStringArray(R.array.Audioplayer_1587428030_9f73b5edfd_track_files)[1];
    }

    @Test
    public void aBundledToneBecomesTheRingtoneAndALiveStreamIsRefused() throws Exception {
        // The permission is granted up front so the ringtone request reaches the code under test
        // with it already in place.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The live stream in row 2 is refused with a toast at once; no await comes before the
        // check.
        screen.onContextItemSelected(AppHost.contextItem(screen, 2, 1));
        assertEquals("A live stream cannot be set as ringtone.", ShadowToast.getTextOfLatestToast());

        screen.onContextItemSelected(AppHost.contextItem(screen, 0, 1));
        // Setting the bundled tone is awaited until the default ringtone URI is no longer null,
        // and its path must end with the asset's name.
        host.await(() -> RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE) != null);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE);
        assertTrue(ringtone.toString(), ringtone.getPath().endsWith("/bells.wav"));
        // Settling lets the confirmation toast post after the ringtone is set.
        host.settle();
        assertEquals("The ringtone is set.", ShadowToast.getTextOfLatestToast());
    }
}
