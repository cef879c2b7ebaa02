/*
 * The constructor starts the shared StandInServer, marks external storage as mounted, gives every
 * media source a five-second length, and makes AudioService and AudioCacheService bindable.
 * Services are kept in a map by class, so a bind and a later start intent reach the same instance.
 * Tests move time forward with settle or await; both call step, which delivers queued start
 * intents and runs the main looper. shutDown destroys the services at the end.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host, for the screen tests and the start command: the stand-in audio server runs, every
 * media source plays for five seconds, a bind reaches the one running instance of its service, and each service that
 * the app starts is handed its intent, as Android would do it.
 */
final class AppHost {
    static final String APP = "com.ixlerel.dev145147.app654778.";
    static final int TRACK_MILLIS = 5000;

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> running = new HashMap<>();
    /**
     * Counts across all services, so every onStartCommand gets a new start id, starting at 1.
     */
    private int startId;

    AppHost() throws IOException {
        StandInServer.shared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports a 5000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // an asset is known to the media shadows by its offset in the package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        bindable(new Intent(APP + "audio.action.START", null, app, AudioService.class));
        bindable(new Intent(APP + "AudioCache.action.START", null, app, AudioCacheService.class));
    }

    private void bindable(Intent intent) {
        Service service = service(intent.getComponent());
        // The binder comes from the very instance that later gets onStartCommand, so a screen
        // bound to it sees the state that started intents produce; the service is created here, at
        // construction.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** The running instance of a service, made on first use. */
    @SuppressWarnings("unchecked")
    <S extends Service> S service(Class<S> type) {
        return (S) service(new ComponentName(app, type));
    }

    private Service service(ComponentName component) {
        try {
            // Loading the class by name makes a ComponentName from a started intent and a Class
            // passed in map to the same key; a class that is not a Service makes asSubclass throw
            // ClassCastException.
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            Service service = running.get(type);
            if (service == null) {
                // create() runs onCreate once, when the instance is first needed.
                service = Robolectric.buildService(type).create().get();
                running.put(type, service);
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives an asset the tags that its file holds for the host's tag reader. */
    void tagAsset(String name, String artist, String album, String year) throws IOException {
        AssetFileDescriptor file = app.getAssets().openFd(name);
        DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    /** Long-presses a row, as a user does, and picks the item of that group from its context menu. */
    static MenuItem contextItem(Activity screen, int row, int group) {
        // Builds the menu the row would show on a long press, without any touch event.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        // fail throws, so the return below exists only to satisfy the compiler.
        fail("row " + row + " has no item of group " + group);
        return null;
    }

    /** Opens a screen through its launcher entry, and runs the app until it has settled. */
    <A extends Activity> ActivityController<A> open(Class<A> screen) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Requires the manifest to list the screen as a launcher entry, so the test fails if that
        // entry is missing.
        boolean listed = app.getPackageManager().queryIntentActivities(launch, 0).stream()
                .anyMatch(entry -> entry.activityInfo.name.equals(screen.getName()));
        assertTrue(screen.getName() + " is no launcher entry", listed);
        // setup() takes the screen through create, start, postCreate, resume and visible.
        ActivityController<A> controller = Robolectric.buildActivity(screen, launch.setClass(app, screen)).setup();
        settle();
        return controller;
    }

    /** Hands the started services their intents and runs the main thread, until nothing more is to do. */
    void settle() throws Exception {
        // Returns only after 300 ms of wall time in which no step found work. Each busy step
        // restarts the window, so a chain of posts keeps it running, and the sleep gives other
        // threads time to post their results.
        long quiet = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < quiet) {
            if (step()) {
                quiet = System.currentTimeMillis() + 300;
            }
            Thread.sleep(10);
        }
    }

    /** Runs the app until done holds, for at most ten seconds. */
    void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails once ten seconds pass with done still false; done is tested before the first
            // step, so a condition that already holds returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
            Thread.sleep(10);
        }
    }

    private boolean step() {
        boolean busy = false;
        // Delivers started intents in order, including any that onStartCommand itself queues; busy
        // turns true only after at least one intent was delivered.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; busy = true) {
            service(next.getComponent()).onStartCommand(next, 0, ++startId);
        }
        // Checked before idling, so queued main-thread work counts as activity even though
        // idleMainLooper then runs it.
        busy |= !ShadowLooper.getShadowMainLooper().isIdle();
        ShadowLooper.idleMainLooper();
        return busy;
    }

    /** The texts of a screen: its title, its rows and the now-playing line. */
    static List<String> describe(Activity screen) {
        List<String> lines = new ArrayList<>();
        lines.add("Title: " + screen.getTitle());
        RecyclerView rows = screen.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            lines.add("Row " + i + ": " + text(row, R.id.row_title) + " | " + text(row, R.id.row_description)
                    + " | " + text(row, R.id.row_status));
        }
        // Searched across the whole window, so the line is found wherever the layout puts it, and
        // is empty when the screen has none.
        lines.add("Now playing: " + text(screen.getWindow().getDecorView(), R.id.track_title));
        return lines;
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A missing view gives an empty string instead of failing.
        return view != null ? view.getText().toString() : "";
    }

    void shutDown() {
        // Destroys only the instances that were made, calling onDestroy directly and in HashMap
        // order.
        for (Service service : running.values()) {
            service.onDestroy();
        }
    }
}
