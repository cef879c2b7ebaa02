/*
 * Exercises AudioCacheService end to end by sending its real action intents through onStartCommand
 * and then letting await run the app until a named cache broadcast arrives. The recorder receiver
 * collects those broadcasts in events. Services that the cache service starts, such as
 * FileDownloader, are built on first use and kept in running. Intents aimed at AudioService are
 * only recorded in played. Before every service start the static map for audio_cache.dat is
 * cleared, so the new service rereads the cache file. tearDown must destroy every service and
 * unregister the receiver.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev145147.app654778.CacheItem.CacheState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Saving tracks for offline use, through AudioCacheService started with its real intents. The services it starts
 * run as Android would run them (an IntentService works on its own thread), and the tracks come over HTTP from the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action, broadcast and extra name the service uses; names are built by
     * appending, as in APP + "extra.FROM_URI".
     */
    private static final String APP = "com.ixlerel.dev145147.app654778.";
    /**
     * Cache file the service is pointed at with setCurrentFile; putCacheMap(CACHE, null) drops its
     * in-memory map, so the next start loads it from disk.
     */
    private static final String CACHE = "audio_cache.dat";
    /**
     * One server for the whole class, created in startServer and stopped in stopServer; audio()
     * builds track URLs from its port.
     */
    private static StandInServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recorded cache broadcasts in arrival order; await(String) removes the one it returns, so a
     * broadcast is never matched twice.
     */
    private final List<Intent> events = new ArrayList<>();
    /**
     * One instance per started service class, as Android keeps one instance per service; each is
     * destroyed in tearDown.
     */
    private final Map<Class<?>, Service> running = new HashMap<>();
    /**
     * AudioService intents kept instead of delivered, so a test can count how often autoplay
     * fired.
     */
    private final List<Intent> played = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    private AudioCacheService service;
    /**
     * Shared by send and the service pump and only ever incremented, so start ids never repeat
     * within a test.
     */
    private int startId;

    @BeforeClass
    public static void startServer() throws Exception {
        // Files come from src/main/assets, the same copies the download test compares the saved
        // bytes with.
        server = new StandInServer(0, new File("src/main/assets"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter();
        // Every broadcast a test waits for must be listed here, or await never matches it and
        // fails after ten seconds.
        for (String event : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(APP + "AudioCache.broadcast." + event);
        }
        // An intent matches a filter only if all its categories are in the filter, so broadcasts
        // carrying CATEGORY_DEFAULT still reach the recorder.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        // Clearing the static map first makes the new service read CACHE from disk instead of
        // reusing a map left by an earlier test.
        AudioCacheService.putCacheMap(CACHE, null);
        service = startCacheService();
    }

    /** The broadcast manager outlives a test, so nothing of this one may stay registered with it. */
    @After
    public void tearDown() {
        service.onDestroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        // Nothing else stops the services that await created, so each one is destroyed here.
        for (Service started : running.values()) {
            started.onDestroy();
        }
    }

    @Test
    public void downloadAndPlaySavesTheTrackAndTheMapForTheNextStart() throws Exception {
        String uri = audio("chime.wav");
        // A fresh request code from IdGenerator keeps this PendingIntent from being matched to one
        // created earlier with the same intent.
        PendingIntent play = PendingIntent.getService(app, IdGenerator.next(),
                new Intent(APP + "audio.action.PLAY").setClassName(app, APP + "AudioService"), PendingIntent.FLAG_IMMUTABLE);
        // With AUTOPLAY set, the service fires the PendingIntent once the track is saved, and
        // await records that start in played.
        send(download(uri).putExtra(APP + "extra.AUTOPLAY", true).putExtra(APP + "extra.AUTOPLAY_INTENT", play));

        // The DOWNLOADED broadcast carries the final path in TO_PATH; the saved bytes must equal
        // the asset the server sent.
        File file = new File(await("DOWNLOADED").getStringExtra(APP + "extra.TO_PATH"));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/chime.wav").toPath()), Files.readAllBytes(file.toPath()));
        // Waiting for SAVED ensures the map is written to the file before the restart below reads
        // it.
        await("SAVED");
        assertEquals(1, played.size());
        assertNull(downloadNotification());

        // A restart: the service and the maps kept in memory are gone, the cache file is read again.
        service.onDestroy();
        AudioCacheService.putCacheMap(CACHE, null);
        service = startCacheService();
        // These three answers come from the reloaded cache file, because the map in memory was
        // dropped.
        assertTrue(service.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, service.getCacheItem(uri).state);
        assertEquals(file.getPath(), service.getFilePath(uri));

        // Saved already: nothing downloads, so no "Downloading" notification.
        send(download(uri));
        await("ALREADY_IN_CACHE");
        assertNull(downloadNotification());
    }

    @Test
    public void deleteRemovesTheSavedFileAndItsEntry() throws Exception {
        String uri = audio("bells.wav");
        send(download(uri));
        File file = new File(await("DOWNLOADED").getStringExtra(APP + "extra.TO_PATH"));

        // DELETE names the track by the same FROM_URI extra as DOWNLOAD.
        send(new Intent(APP + "AudioCache.action.DELETE").putExtra(APP + "extra.FROM_URI", uri));
        await("DELETED");
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void aMissingTrackOrAnHtmlPageEndsInTheErrorState() throws Exception {
        // The first is a file the server does not have, the second a page that is not audio; both
        // must fail.
        for (String uri : new String[] {audio("missing.wav"), "http://127.0.0.1:" + server.getPort() + "/html/sign-in"}) {
            send(download(uri));
            assertNotNull(await("ERROR").getStringExtra(APP + "extra.ERROR_MESSAGE"));
            assertEquals(CacheState.ERROR, service.getCacheItem(uri).state);
            assertFalse(service.isCached(uri));
            // No file is left at the path the entry would have used.
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
        assertNull(downloadNotification());
    }

    @Test
    public void cancelInTheMiddleLeavesNoSavedTrack() throws Exception {
        // The extra query parameter is sent to the server with the URL; the test needs the
        // download still running when cancelDownload is called.
        String uri = audio("intro.wav") + "?trickle=100";
        send(download(uri));
        await("DOWNLOADING");
        // While a download runs, bytes go to the target path plus ".part", so its existence shows
        // the transfer has begun.
        File part = new File(service.getFilePath(uri) + ".part");
        await(part::exists);

        service.cancelDownload(uri);
        // Cancelling removes the partial file.
        await(() -> !part.exists());
        // what the downloader sends once it has stopped arrives too
        long settled = System.currentTimeMillis() + 300;
        // The clock condition keeps await pumping services and the main looper for 300 ms before
        // the final checks.
        await(() -> System.currentTimeMillis() > settled);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.isCached(uri));
        // The entry ends CANCELLED, not ERROR, even after those late messages are handled.
        assertEquals(CacheState.CANCELLED, service.getCacheItem(uri).state);
    }

    @Test
    public void aDeleteThatEndsAfterTheServiceStopsIsStillRecorded() throws Exception {
        String uri = audio("bells.wav");
        send(download(uri));
        File file = new File(await("DOWNLOADED").getStringExtra(APP + "extra.TO_PATH"));

        send(new Intent(APP + "AudioCache.action.DELETE").putExtra(APP + "extra.FROM_URI", uri));
        // The service is destroyed before the delete is handled; DELETED must still arrive and the
        // static map for CACHE must drop the entry.
        service.onDestroy();
        await("DELETED");
        assertFalse(file.exists());
        assertFalse(AudioCacheService.getCacheMap(CACHE).isCached(uri));
    }

    @Test
    public void aDownloadIntoAFolderIsNamedAfterTheTrack() throws Exception {
        File folder = new File(app.getFilesDir(), "tracks");
        folder.mkdirs();
        // FileDownloader is started directly with a folder as TO_PATH, so the saved name must come
        // from the track's URI.
        app.startService(new Intent(app, FileDownloader.class).putExtra(APP + "extra.FROM_URI", audio("chime.wav"))
                .putExtra(APP + "extra.TO_PATH", folder.getPath()).putExtra(APP + "extra.AUDIO_CACHE_FILENAME", CACHE));
        assertEquals(new File(folder, "chime.wav").getPath(), await("DOWNLOADED").getStringExtra(APP + "extra.TO_PATH"));
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedThereByTheUpdater() throws Exception {
        // The service is switched to another cache file while this download is still running.
        String uri = audio("chime.wav") + "?delay=300";
        send(download(uri));
        service.setCurrentFile("other_cache.dat");
        await("DOWNLOADED");

        // A fresh map loaded from CACHE holds the entry, while the service, now on
        // other_cache.dat, does not.
        AudioCacheMap recorded = new AudioCacheMap();
        recorded.load(app, CACHE, new CacheTask());
        assertTrue(recorded.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, recorded.getStatus(uri));
        assertTrue(new File(recorded.getFilePath(uri)).exists());
        assertFalse(service.isCached(uri));
    }

    private String audio(String name) {
        return "http://127.0.0.1:" + server.getPort() + "/audio/" + name;
    }

    private static Intent download(String uri) {
        return new Intent(APP + "AudioCache.action.DOWNLOAD").putExtra(APP + "extra.FROM_URI", uri);
    }

    /** A new AudioCacheService that a screen has bound: it holds the shared cache file, once loaded. */
    private AudioCacheService startCacheService() throws Exception {
        events.clear();
        // The first broadcast after setCurrentFile marks the file as loaded; it is cleared so
        // tests see only their own events.
        AudioCacheService started = Robolectric.buildService(AudioCacheService.class).create().get();
        started.setCurrentFile(CACHE);
        await(() -> !events.isEmpty());
        events.clear();
        return started;
    }

    private void send(Intent intent) {
        // setClass makes the intent explicit for AudioCacheService, and every command gets a new
        // start id.
        service.onStartCommand(intent.setClass(app, AudioCacheService.class), 0, ++startId);
    }

    private android.app.Notification downloadNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null means no notification is posted under the download notification id.
        return shadowOf(manager).getNotification(R.id.audio_download_notification);
    }

    /** Runs the app until an AudioCache broadcast of that name comes, and takes it. */
    private Intent await(String event) throws Exception {
        // A one-element array lets the lambda hand back the matched intent.
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent intent : events) {
                if (intent.getAction().equals(APP + "AudioCache.broadcast." + event)) {
                    // Returning right after the removal stops the loop before it continues over
                    // the changed list.
                    events.remove(intent);
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Runs the app until done holds: hands each service that was started to its one instance (made on first use,
     * as Android does) and delivers what was posted to the main thread. The PLAY intent of AudioService is kept.
     */
    private void await(BooleanSupplier done) throws Exception {
        // After ten seconds the assertion fails the test with "timed out" instead of letting it
        // hang.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Drains every service start Robolectric has queued since the last pass.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(APP + "AudioService")) {
                    played.add(next);
                    continue;
                }
                // The class is looked up by name, and its instance is created only on first use.
                Class<?> type = Class.forName(next.getComponent().getClassName());
                Service target = running.get(type);
                if (target == null) {
                    target = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
                    running.put(type, target);
                }
                target.onStartCommand(next, 0, ++startId);
            }
            // Runs work posted to the main thread, such as queued local broadcasts; the sleep
            // gives background threads time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
