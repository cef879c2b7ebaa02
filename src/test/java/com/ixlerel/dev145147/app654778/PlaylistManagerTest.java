/*
 * Exercises Audioplayer_1587428740_48443f6afc_PlaylistManager by calling onHandleIntent directly
 * on a freshly built IntentService and collecting every local broadcast it sends, then tests
 * Playlist's navigation and shuffle rules on their own. Requests are intents whose action and
 * extras follow the manager's naming scheme. Results are read back from the broadcasts and from
 * the static current playlist, which seed() sets before a request. The saved playlist is a JSON
 * file in the app's files directory, which the staleness test edits by hand. Tests that expand
 * start the shared StandInServer first, since the expanded tracks point at it.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** LOAD, EXPAND, SAVE and CANCEL through a real PlaylistManager, then the Playlist's own rules. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Actions are PREFIX plus action. or broadcast. and a name; sent() cuts PREFIX and broadcast.
     * off to get the bare name.
     */
    private static final String PREFIX = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.";
    /**
     * Extras carry a prefix without the screen's name, unlike the actions.
     */
    private static final String EXTRA = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.";
    /**
     * Every request names this file, so SAVE, LOAD and EXPAND all work on one file in the files
     * directory.
     */
    private static final String FILE = "Audioplayer_1587428740_48443f6afc_playlist.json";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * LocalBroadcastManager delivers to this list on the main looper, which sent() idles before
     * reading it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private static Intent request(String action) {
        return new Intent(PREFIX + "action." + action).putExtra(EXTRA + "FILENAME", FILE);
    }

    private static Intent expandRequest() {
        // SAVE_AFTER_EXPANDING makes one EXPAND request save as well, which is why it answers
        // PLAYLIST_EXPANDED PLAYLIST_SAVED; the four array ids give the screen's track lists.
        return request("EXPAND").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_types);
    }

    private static Audioplayer_1587428740_48443f6afc_PlaylistManager manager() {
        // A new manager for every call; the current playlist is static, so it carries over from
        // one manager to the next.
        return Robolectric.buildIntentService(Audioplayer_1587428740_48443f6afc_PlaylistManager.class).create().get();
    }

    /** Handles the request and gives the names of the broadcasts it sent, with the status of the last one. */
    private String handle(Intent intent) {
        // Clearing first limits the result to this request; onHandleIntent runs on the test
        // thread, so all its work is done when it returns.
        broadcasts.clear();
        manager().onHandleIntent(intent);
        return sent();
    }

    private String sent() {
        // Queued local broadcasts are delivered only when the main looper runs, so idling it must
        // come before the list is read.
        ShadowLooper.idleMainLooper();
        StringBuilder names = new StringBuilder();
        for (Intent broadcast : broadcasts) {
            names.append(broadcast.getAction().substring(PREFIX.length() + "broadcast.".length())).append(' ');
        }
        // Only the last broadcast's STATUS is read, and with no broadcast at all this get throws
        // and fails the test.
        String status = broadcasts.get(broadcasts.size() - 1).getStringExtra(EXTRA + "STATUS");
        // For example, NOT_LOADED with status STALE gives "PLAYLIST_NOT_LOADED STALE", and a
        // broadcast without status adds nothing after the names.
        return names.toString().trim() + (status != null ? " " + status : "");
    }

    /**
     * Sets a playlist with a fixed id, AUTOMATIC source and SHUFFLE mode as the current one, so
     * SAVE and EXPAND have something to work on and a later LOAD can be compared with it.
     */
    private static void seed() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(RuntimeEnvironment.getApplication());
        builder.playlistId = "Audioplayer_1587428740_48443f6afc/playlist_9";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        Audioplayer_1587428740_48443f6afc_PlaylistManager.setCurrentPlaylist(builder.build());
    }

    @Test
    public void expandThenSaveThenLoadRoundTripsThePlaylist() throws Exception {
        StandInServer.shared();
        seed();
        assertEquals("PLAYLIST_EXPANDED PLAYLIST_SAVED", handle(expandRequest()));
        Playlist expanded = Audioplayer_1587428740_48443f6afc_PlaylistManager.getCurrentPlaylist();
        // the asset stays; the playlist entry gives way to the two tracks that its M3U lists
        assertEquals(3, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        assertEquals("Chime", expanded.getItem(1).title);
        assertEquals("http://127.0.0.1:8765/audio/bells.wav", expanded.getUri(2));
        assertTrue(expanded.getItem(2).isCacheable());
        expanded.setCurrentIndex(2);

        // With no current playlist left, only a LOAD from the file can bring one back.
        Audioplayer_1587428740_48443f6afc_PlaylistManager.setCurrentPlaylist(null);
        assertEquals("PLAYLIST_LOADED", handle(request("LOAD")));
        Playlist loaded = Audioplayer_1587428740_48443f6afc_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist must be a new object that equals the saved one in id, order, modes,
        // URIs and types.
        assertNotSame(expanded, loaded);
        assertTrue(loaded.isSamePlaylist(expanded));
        assertTrue(loaded.hasSameOrder(expanded));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(Playlist.PlaylistSource.AUTOMATIC, loaded.source);
        for (int i = 0; i < 3; i++) {
            assertEquals(expanded.getUri(i), loaded.getUri(i));
            assertEquals(expanded.getItem(i).type, loaded.getItem(i).type);
        }
        // A manager asked after a successful load reports FRESH.
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1587428740_48443f6afc_PlaylistManager.getStatus(manager()));
    }

    @Test
    public void loadOfAStaleFileIsStaleAndOfAMissingOneNotFound() throws Exception {
        seed();
        assertEquals("PLAYLIST_SAVED", handle(request("SAVE")));
        File file = new File(context.getFilesDir(), FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Moving the timestamp 90000000 ms, 25 hours, into the past is enough for LOAD to call the
        // file stale; every other field stays as saved.
        json.put("timestamp", System.currentTimeMillis() - 90000000L);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals("PLAYLIST_NOT_LOADED STALE", handle(request("LOAD")));

        // With the file gone, the same LOAD reports NOT_FOUND instead of STALE.
        assertTrue(file.delete());
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", handle(request("LOAD")));
    }

    @Test
    public void cancelDuringExpandStopsTheFetch() throws Exception {
        StandInServer server = StandInServer.shared();
        // A ten-second reply delay holds the fetch open long enough for CANCEL to arrive while it
        // waits; finally resets it because the server is shared with other tests.
        server.setReplyDelay(10000);
        try {
            seed();
            broadcasts.clear();
            Audioplayer_1587428740_48443f6afc_PlaylistManager manager = manager();
            // The request runs on a thread of its own, as an IntentService's work does, so the
            // test thread stays free to send CANCEL.
            Thread worker = new Thread(() -> manager.onHandleIntent(expandRequest()));
            worker.start();
            // once the status is EXPANDING, the fetch starts within moments and is then held
            for (int i = 0; i < 100 && !Audioplayer_1587428740_48443f6afc_PlaylistManager.isExpanding(manager); i++) {
                Thread.sleep(20);
            }
            Thread.sleep(500);
            // CANCEL goes through onStartCommand on the test thread while the worker is still
            // inside onHandleIntent, and the manager is expected to act on it at once rather than
            // queue it.
            manager.onStartCommand(request("CANCEL"), 0, 1);
            // join waits three seconds at most, far short of the ten-second delay, so a worker
            // still alive means the fetch was not stopped.
            worker.join(3000);
            assertFalse("the fetch went on after CANCEL", worker.isAlive());
            // Since the list was cleared before the worker started, ERROR with CANCELLED_EXPANDING
            // must be the only broadcast, with no EXPANDED or SAVED.
            assertEquals("ERROR CANCELLED_EXPANDING", sent());
        } finally {
            server.setReplyDelay(0);
        }
    }

    /**
     * Four asset tracks from a.wav to d.wav, with the same names passed for all three text arrays,
     * used only for the list rules below.
     */
    private static Playlist fourTracks() {
        String[] names = {"a.wav", "b.wav", "c.wav", "d.wav"};
        String[] types = {"asset", "asset", "asset", "asset"};
        return new Playlist.PlaylistBuilder("id", null).addTracks(names, names, names, types).build();
    }

    @Test
    public void nextAndPreviousFollowRepeatModeAtTheEnds() {
        Playlist playlist = fourTracks();
        // In the default repeat mode, next from a new playlist lands on index 0, previous from the
        // first track fails, and at the last track an ended track stays there.
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertFalse(playlist.previous());
        playlist.setCurrentIndex(3);
        assertFalse(playlist.next(Playlist.AdvanceReason.END_OF_TRACK));
        assertTrue(playlist.isCurrentIndex(3));

        // ALL_TRACKS wraps in both directions: next from 3 gives 0, and previous from 0 gives 3.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(3, playlist.getCurrentIndex());

        // ONE_TRACK repeats only when a track ends, so END_OF_TRACK keeps index 1 while a manual
        // next moves on to 2.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        playlist.setCurrentIndex(1);
        assertTrue(playlist.next(Playlist.AdvanceReason.END_OF_TRACK));
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEachTrackOnceStartingWithTheCurrentOne() {
        Playlist playlist = fourTracks();
        // Shuffling from index 2 keeps that track first, so previous fails at once, and stepping
        // forward visits each of the four indexes exactly once before next returns false.
        playlist.setCurrentIndex(2);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        assertTrue(playlist.hasSameOrder(playlist));
        assertFalse(playlist.previous());
        Set<Integer> played = new HashSet<>();
        played.add(playlist.getCurrentIndex());
        while (playlist.next(Playlist.AdvanceReason.MANUAL)) {
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(4, played.size());
        // Three steps back retrace the shuffled order to its start, the track at index 2.
        for (int i = 0; i < 3; i++) {
            assertTrue(playlist.previous());
        }
        assertEquals(2, playlist.getCurrentIndex());

        // back in sequence, the same playlist goes on in list order
        playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        // Index 2 is current again, so the sequential next gives 3.
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(3, playlist.getCurrentIndex());
    }
}
