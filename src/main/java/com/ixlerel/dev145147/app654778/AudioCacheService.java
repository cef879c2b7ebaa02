/*
 * Keeps an in-memory audio cache map for the current cache file and drives downloads, saves and
 * loads through the FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater
 * services. Results come back as local broadcasts handled by four inner receivers, which onCreate
 * registers and onDestroy unregisters. The receivers update item status, the pending-download set
 * and the activeDownloads counter that keeps the service in the foreground while downloads run,
 * and they re-broadcast AudioCache events for clients. Status changes stamp lastChangeTime, and a
 * finished save records its start time as lastSaveTime, so saveIfChanged writes only when
 * something changed after that. A static filename-to-map table shares maps between this service,
 * the saver and later file switches.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.ixlerel.dev145147.app654778.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CacheBinderState so that clients bound through the ServiceBinder from onBind can read
 * and change items of the current map directly. Each such method checks cacheMap for null, which
 * it is after onDestroy, and then returns an empty or false value or does nothing.
 */
public class AudioCacheService extends Service implements CacheBinderState {

    /**
     * Set in onCreate. Every event this service receives or sends goes through this local manager,
     * so only broadcasts inside the app reach the receivers.
     */
    LocalBroadcastManager localBroadcastManager;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Created lazily by putCacheMap and keyed by cache filename. It is static, so maps stay
     * reachable through getCacheMap after this service instance is destroyed, and it is concurrent
     * because other classes can call the public static accessors.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Size passed to each AudioCacheMap this service creates: in the field initializer, in
     * onCreate and in switchToFile.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Clock value in milliseconds, copied from savingTime when a save succeeds; hasUnsavedChanges
     * compares it with lastChangeTime.
     */
    private long lastSaveTime;
    /**
     * Set to the clock by statusListener and by the loader receiver after a load or merge. Both
     * times start at 0, so nothing counts as unsaved before the first change.
     */
    private long lastChangeTime;
    /** When the running save started; the map is read after this, so it becomes lastSaveTime. */
    private long savingTime;
    /**
     * Number of foreground slots held. showForegroundNotification adds one for each download that
     * enqueueDownload queues, and the receivers remove one when such a download ends. It is
     * clamped at 0, and reaching 0 triggers a save and leaves the foreground.
     */
    private int activeDownloads;
    /**
     * Name of the file whose map is cacheMap. An empty value means no file has been chosen yet,
     * which makes setCurrentFile merge the map in use into the first file it switches to.
     */
    private String currentFilename = "";
    /**
     * Guard for the running save: startSaver will not start a second save under the same name, and
     * the saver receiver ignores outcomes for any other name. It is reset to empty when that save
     * ends.
     */
    private String savingFilename;
    /**
     * Guard for the running load: loadFile skips a repeat request for this name, and the
     * CANCELLED, FILE_NOT_FOUND and ERROR outcomes act only for this name.
     */
    private String loadingFilename;
    /**
     * File to load once the running save ends. The saver receiver hands it to loadFile and clears
     * it, and loadFile and the LOADED branch also clear it when that file is loaded.
     */
    private String pendingFilename = "";
    /**
     * A receiver field is null while that receiver is unregistered; onCreate registers a receiver
     * only if its field is null, and onDestroy sets the fields back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * URIs that are queued or downloading. The set is replaced by null whenever removal leaves it
     * empty, so every reader checks for null first, as isDownloadPending does.
     */
    private Set<String> pendingDownloads;
    /**
     * Given to each map this service makes current. It turns a delete outcome reported by the map
     * into a DELETED broadcast or an ERROR broadcast that carries a formatted message.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(String key, String filePath, boolean success) {
            if (success) {
                broadcastDeleted(key, filePath);
            }
            else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };
    /**
     * The field initializer runs before onCreate, so this first map gets its statusListener only
     * in onCreate. The map is replaced on file switches and merges, and it is null after
     * onDestroy.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
    /**
     * Optional second receiver of each status change, called after the broadcast; it is skipped
     * while null.
     */
    private Listener listener;
    /**
     * Attached to each map this service makes current. Every status change it sees marks the cache
     * as changed and is broadcast with the state name and the URI.
     */
    private Listener statusListener = new Listener() {
        @Override
        public final void onStatusChanged(String uri, CacheState status) {
            // Stamping the change time is what makes saveIfChanged write. For example, a change at
            // 5000 after a save that started at 4000 makes hasUnsavedChanges true.
            lastChangeTime = System.currentTimeMillis();

            // broadcast event
            AudioCacheService.this.localBroadcastManager.sendBroadcast(
                    new Intent()
                            .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.STATUS_CHANGE")
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .putExtra("com.ixlerel.dev145147.app654778.extra.STATUS", status.name())
                            .putExtra("com.ixlerel.dev145147.app654778.extra.FILE", uri));

            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    };

    /**
     * Each call counts one more active download and posts under the same notification id, so a
     * repeated call replaces the foreground notification instead of adding another.
     */
    private void showForegroundNotification(Notification notification) {
        ++activeDownloads;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * A null map removes the entry for that name, and a null or empty name is ignored. The null
     * check after the lazy creation always passes.
     */
    public static void putCacheMap(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(filename, map);
                }
                else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any map has been stored, or when nothing is
     * stored under that name.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }
        return null;
    }

    /**
     * Writes a "notfound_" flag for the filename to private preferences; mergeAndDeleteFile reads
     * it so it does not ask the loader again for a file that is missing or already merged. apply()
     * writes in the background.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Handles outcomes from AudioCacheUpdater, which the downloader receiver starts for downloads
     * that finished for a file other than the current one. Each outcome frees a foreground slot
     * only when its key is still in pendingDownloads.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A saved result first fires the optional autoplay PendingIntent and then broadcasts
            // DOWNLOADED whether or not the key was still pending; a cancelled PendingIntent is
            // ignored.
            if ("com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    String filePath = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // don't care
                            }
                        }
                    }
                    // Checking membership before decrementing ties the slot to a URI this service
                    // still tracks. A URI that another receiver has already removed does not
                    // release a second slot.
                    if (isDownloadPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(uri, filePath);
                        // download finished
                        --activeDownloads;
                        // Clamping keeps the counter from going below 0. When the last slot ends,
                        // the map is saved if it changed, and stopForeground(true) also removes
                        // the notification.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                    else {
                        broadcastDownloaded(uri, filePath);
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isDownloadPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // download finished
                        --activeDownloads;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isDownloadPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // download finished
                        --activeDownloads;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader outcomes in two modes. With MERGE_AND_DELETE, which
     * mergeAndDeleteFile requests, another file's map is folded into the current one and that file
     * is deleted. Without it, the outcome belongs to a normal load of the current file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // merge into the current map & delete the file from storage
                        boolean merged = false;
                        // Merging the current file into itself is skipped. The filename checks
                        // repeat the outer test; only the comparison with currentFilename adds
                        // anything.
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
                            // load from memory cache, if present
                            AudioCacheMap map = getCacheMap(filename);
                            // The loaded map must be present in cacheMaps under its filename. If
                            // it is not, nothing is merged, no file is deleted and no LOADED
                            // broadcast is sent.
                            if (map != null) {
                                if (map != null) {
                                    map.deleteListener = deleteListener;
                                    map.statusListener = statusListener;
                                    // The current entries are merged into the loaded map, and the
                                    // loaded map then becomes current. This is why both listeners
                                    // are moved onto it first.
                                    if (map != cacheMap && cacheMap != null) {
                                        map.merge(cacheMap);
                                    }
                                    cacheMap = map;

                                    // Stores the merged map under the current filename, so the
                                    // saver and later lookups for that name get it.
                                    putCacheMap(currentFilename, cacheMap);
                                }
                                // delete map file from storage
                                File cacheFile = getFileStreamPath(filename);
                                String cacheFilePath = cacheFile.getAbsolutePath();
                                if (cacheFile.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.Callback() {
                                        @Override
                                        public final void onDeleted(boolean success) {
                                        }
                                    }).execute(cacheFilePath);
                                }
                                // Marking the file lets mergeAndDeleteFile skip it next time, even
                                // though the deletion above may still be running.
                                markNotFound(AudioCacheService.this, filename);
                                // remove from memory cache
                                if (filename != null && filename.length() > 0 && cacheMaps != null) {
                                    // Drops the merged file's entry, so its name no longer
                                    // resolves to the map that now serves the current file.
                                    cacheMaps.remove(filename);
                                }
                                merged = true;
                            }
                        }
                        if (merged) {
                            // we have changes
                            lastChangeTime = System.currentTimeMillis();
                            // broadcast event
                            broadcastLoaded(filename);
                        }
                    }
                    else if (filename.equals(currentFilename)) {
                        // A normal load of the current file. switchToFile with merge true takes
                        // the loaded map from cacheMaps and merges the map in use into it, which
                        // keeps statuses set while loading. A LOADED outcome for a file that is no
                        // longer current is ignored here.
                        switchToFile(filename, true);
                        if (filename.equals(pendingFilename)) {
                            pendingFilename = "";
                        }

                        // we have changes
                        lastChangeTime = System.currentTimeMillis();
                        // broadcast event
                        broadcastLoaded(filename);
                        loadingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }
            else if ("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.MERGE_AND_DELETE", false);
                // In merge mode, a missing file is only recorded so it is not requested again. In
                // normal mode a generic error is broadcast, and the empty map that switchToFile
                // created stays current.
                if (mergeAndDelete) {
                    // remember the missing file
                    markNotFound(AudioCacheService.this, filename);
                }
                else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.MERGE_AND_DELETE", false);
                // Errors during a merge are dropped without a broadcast. Only an error for the
                // tracked normal load is reported.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver outcomes. Each outcome for the tracked save clears the guard and
     * then hands any pendingFilename to loadFile, so that load starts only after the save ended.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev145147.app654778.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
                // Outcomes for names other than the running save are ignored, so a stale result
                // cannot move lastSaveTime.
                if (filename != null && filename.equals(savingFilename)) {
                    // The save's start time, so a change made while it ran still counts as
                    // unsaved: hasUnsavedChanges() turns false only for changes before it.
                    lastSaveTime = savingTime;
                    // broadcast event
                    AudioCacheService.this.localBroadcastManager.sendBroadcast(
                            new Intent()
                                    .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.SAVED")
                                    .addCategory(Intent.CATEGORY_DEFAULT)
                                    .putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename));

                    // Clearing the guard allows startSaver to save this file name again.
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader events. The filename extra names the cache file the download was
     * queued for, and current is true only if that is still the current file. Events for other
     * files are acted on only if the current map already has the URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.AUDIO_CACHE_FILENAME");
            boolean current = filename != null && filename.equals(currentFilename);

            if ("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // Ignores events that belong neither to the current file nor to an item known
                    // to the current map.
                    if (!current && !cacheMap.hasItem(uri)) {
                        return;
                    }
                    String filePath = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH");
                    // status
                    cacheMap.setStatus(uri, CacheState.DOWNLOADING);
                    // track as pending download
                    addPendingDownload(uri);

                    // broadcast event
                    AudioCacheService.this.localBroadcastManager.sendBroadcast(
                            new Intent()
                                    .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.DOWNLOADING")
                                    .addCategory(Intent.CATEGORY_DEFAULT)
                                    .putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", uri)
                                    .putExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH", filePath));
                }
            }

            // This is a plain if, not else if, but the action is a single string, so at most one
            // branch runs.
            if ("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // Unlike the other branches, this one does not return, so the hand-off to
                    // AudioCacheUpdater below still runs for downloads that belong to other files.
                    if (current || cacheMap.hasItem(uri)) {
                        String filePath = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH");
                        // status
                        cacheMap.setCached(uri, true);
                        cacheMap.setStatus(uri, CacheState.DOWNLOADED);
                        // autoplay feature
                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // don't care
                                }
                            }
                        }

                        // decide whether this download ends a foreground slot
                        boolean freeSlot = current || isDownloadPending(uri);

                        // remove from pending downloads
                        if (pendingDownloads != null) {
                            // The URI is removed even when freeSlot is false, so a later updater
                            // outcome for it finds nothing pending and does not decrement again.
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // broadcast event
                        broadcastDownloaded(uri, filePath);

                        // cleanup foreground notification
                        if (freeSlot) {
                            // When the last active download ends, the cache is saved if it changed
                            // and the foreground notification is removed.
                            --activeDownloads;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // save on cache change
                                saveIfChanged();

                                stopForeground(true);
                            }
                        }
                    }

                    // pass result to other file maps
                    if (!current) {
                        String filePath = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH");
                        if (filename != null && !filename.isEmpty() &&
                                uri != null && !uri.isEmpty() &&
                                filePath != null && !filePath.isEmpty())
                        {
                            Intent updaterIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All original extras, such as AUTOPLAY and the autoplay intent,
                                // are copied first; the explicit filename, key and path set after
                                // them take precedence.
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUDIO_CACHE_FILENAME", filename);
                            updaterIntent.putExtra("com.ixlerel.dev145147.app654778.extra.KEY", uri);
                            updaterIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PATH", filePath);
                            // Started as a foreground service, because this may run while the app
                            // is in the background.
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    // Progress events for unrelated items are dropped before the notification is
                    // touched.
                    if (!current && !cacheMap.hasItem(uri)) {
                        return;
                    }
                    long progress = intent.getLongExtra("com.ixlerel.dev145147.app654778.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.ixlerel.dev145147.app654778.extra.TOTAL_BYTES", 0);
                    String filePath = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH");

                    // update foreground notification
                    String fileNamePart = filePath != null ? getFileNamePart(filePath) : "";
                    // Reuses the shared builder, so the title, icon and ongoing flag set once in
                    // getNotificationBuilder carry over. Posting under the startForeground id
                    // updates the foreground notification in place.
                    Notification notification = getNotificationBuilder()
                            .setContentText(fileNamePart)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if ("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (!current && !cacheMap.hasItem(uri)) {
                        return;
                    }
                    // status
                    cacheMap.setStatus(uri, CacheState.CANCELLED);

                    boolean freeSlot = current || isDownloadPending(uri);

                    if (freeSlot) {
                        // remove from pending downloads
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // cleanup foreground notification
                        --activeDownloads;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // save on cache change
                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (!current && !cacheMap.hasItem(uri)) {
                        return;
                    }
                    // status
                    cacheMap.setStatus(uri, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE");
                    // A download error with a message is broadcast with that message and the URI;
                    // without one, broadcastError sends an ERROR with an empty FILE.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        // broadcast the error event
                        AudioCacheService.this.localBroadcastManager.sendBroadcast(
                                new Intent()
                                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.ERROR")
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .putExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE", errorMessage)
                                        .putExtra("com.ixlerel.dev145147.app654778.extra.FILE", uri));
                    }
                    else {
                        broadcastError();
                    }

                    // The slot is released by the same rule as for cancelled downloads, after the
                    // error has been reported.
                    boolean freeSlot = current || isDownloadPending(uri);

                    if (freeSlot) {
                        // remove from pending downloads
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // cleanup foreground notification
                        --activeDownloads;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            // save on cache change
                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later, notifications need a channel. This one has low importance, stays
        // hidden on the lock screen and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Replaces the map only if it is null or the shared EMPTY map. Either way the
        // statusListener is attached here, because the field initializer does not set it.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        cacheMap.statusListener = statusListener;

        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.ixlerel.dev145147.app654778.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ixlerel.dev145147.app654778.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ixlerel.dev145147.app654778.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
                // The save guard starts empty, so the first save of any name can go ahead.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                // The load guard starts empty, so the first loadFile for any name can go ahead.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter("com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action.equals("com.ixlerel.dev145147.app654778.AudioCache.action.START")) {
            // nothing to do here...
        }
        else if (action.equals("com.ixlerel.dev145147.app654778.AudioCache.action.SAVE_CACHE")) {
            String cacheFilename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
            // An empty FILENAME falls back to the current file. With ONLY_IF_CHANGED, the save is
            // skipped unless hasUnsavedChanges is true; note that saveCache stores the current map
            // under whatever name it is given.
            if ((cacheFilename == null || cacheFilename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                cacheFilename = currentFilename;
            }
            if (!intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges()) {
                saveCache(cacheFilename);
            }
        }
        else if (action.equals("com.ixlerel.dev145147.app654778.AudioCache.action.LOAD_CACHE")) {
            String cacheFilename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
            if ((cacheFilename == null || cacheFilename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                cacheFilename = currentFilename;
            }
            // loadFile ignores an empty name, so a load request with no filename does nothing
            // while no current file is set.
            loadFile(cacheFilename);
        }
        else if (action.equals("com.ixlerel.dev145147.app654778.AudioCache.action.SET_ITEM")) {
            // nothing to do here...
        }
        else if (action.equals("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD")) {
            enqueueDownload(
                    intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI"),
                    intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT"));
        }
        else if (action.equals("com.ixlerel.dev145147.app654778.AudioCache.action.DELETE")) {
            deleteCachedFile(intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI"));
        }

        // START_NOT_STICKY means the system does not restart the service by itself after killing
        // it; it runs again only when started explicitly.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that wraps this service, giving the client the
        // CacheBinderState methods below.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Returns the part after the last '/', or after the last backslash only if there is no '/'.
     * For example, "/x/cache/a.mp3" gives "a.mp3", and a path with no separator is returned whole.
     */
    private static String getFileNamePart(String filePath) {
        if (filePath == null) {
            return "";
        }
        String filename = filePath;
        int index = filePath.lastIndexOf('/');
        if (index < 0) {
            index = filePath.lastIndexOf('\\');
        }
        if (index >= 0) {
            filename = filePath.substring(index + 1);
        }
        return filename;
    }

    private void saveCache(String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * The intent carries only the filename, so the map is first stored in cacheMaps under that
     * name. A null or empty name, a null map or a save already running under the same name starts
     * nothing.
     */
    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            putCacheMap(filename, map);

            intent.putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename);
            // set guard filter
            savingFilename = filename;
            // The start time becomes lastSaveTime if this save succeeds.
            savingTime = System.currentTimeMillis();
            // start saver service
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Saves to the current file only when a status change happened after the last completed save began.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFilename, cacheMap);
        }
    }

    private boolean hasUnsavedChanges() {
        // True only when the last change came after the start of the last successful save. For
        // example, a save started at 1700 and a change at 1800 leave lastSaveTime 1700 below
        // lastChangeTime 1800, so the change still counts after that save finishes.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and shared. Callers set the content text on this same builder before build(), so
     * every notification shows the latest text.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    private void addPendingDownload(String uri) {
        if (pendingDownloads == null) {
            // An ArraySet suits the few URIs pending at once. It is created on demand, because
            // removals reset the field to null when the set empties.
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    final void loadFile(String filename) {
        // A repeat request for the file already loading is ignored. The loader is started with
        // startService, and its outcome arrives at the loader receiver.
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(pendingFilename)) {
                pendingFilename = "";
            }
        }
    }

    /**
     * A generic error with an empty FILE extra, used when no message or URI applies.
     */
    final void broadcastError() {
        localBroadcastManager.sendBroadcast(
                new Intent()
                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.ERROR")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FILE", ""));
    }

    final void broadcastErrorMessage(String uri, String errorMessage) {
        localBroadcastManager.sendBroadcast(
                new Intent()
                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.ERROR")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE", errorMessage)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FILE", uri));
    }

    final void broadcastCancelled(String filename) {
        localBroadcastManager.sendBroadcast(
                new Intent()
                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.CANCELLED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename));
    }

    final void broadcastLoaded(String filename) {
        localBroadcastManager.sendBroadcast(
                new Intent()
                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.LOADED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename));
    }

    final void broadcastDeleted(String uri, String filePath) {
        localBroadcastManager.sendBroadcast(
                new Intent()
                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.DELETED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", uri)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH", filePath));
    }

    final void broadcastDownloaded(String uri, String filePath) {
        localBroadcastManager.sendBroadcast(
                new Intent()
                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.DOWNLOADED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", uri)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH", filePath));
    }

    /**
     * Sent by enqueueDownload when the file is already cached and present on disk, so no download
     * is queued.
     */
    private void broadcastAlreadyInCache(String uri, String filePath) {
        localBroadcastManager.sendBroadcast(
                new Intent()
                        .setAction("com.ixlerel.dev145147.app654778.AudioCache.broadcast.ALREADY_IN_CACHE")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", uri)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH", filePath));
    }

    /**
     * Null-safe membership test; a null set or a null URI gives false.
     */
    final boolean isDownloadPending(String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    @Override
    public final CacheItem getCacheItem(String uri) {
        if (cacheMap != null) {
            return cacheMap.getItem(uri);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean isDownloaded(String uri) {
        if (cacheMap != null) {
            return cacheMap.hasItem(uri);
        }
        return false;
    }

    @Override
    public final boolean isCached(String uri) {
        if (cacheMap != null) {
            return cacheMap.isCached(uri);
        }
        return false;
    }

    @Override
    public final String getFilePath(String uri) {
        if (cacheMap != null) {
            return cacheMap.getFilePath(uri);
        }
        return "";
    }

    @Override
    public final String getCacheFileName(String uri) {
        if (cacheMap != null) {
            return cacheMap.getFileName(uri);
        }
        return "";
    }

    @Override
    public final void setMarked(String uri, boolean marked) {
        if (cacheMap != null) {
            cacheMap.setCached(uri, marked);
        }
    }

    @Override
    public final void setStatus(String uri, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(uri, status);
        }
    }

    @Override
    public final void setStatusWithProgress(String uri, int progress, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(uri, progress, status);
        }
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(uri, progress);
        }
    }

    @Override
    public final void setCurrentFile(String filename) {
        if (filename.length() > 0) {
            if (cacheMap != null) {
                if (filename.equals(currentFilename)) {
                    // this file is already the current one, nothing to do here...
                    return;
                }

                if (currentFilename != null && currentFilename.length() > 0) {
                    putCacheMap(currentFilename, cacheMap);
                    saveCache(currentFilename);
                }
                else {
                    switchToFile(filename, true);
                    return;
                }
            }
            switchToFile(filename, false);
        }
    }

    @Override
    public final boolean startDownload(String uri) {
        // Starts a plain download: no overwrite, no autoplay and no autoplay intent.
        return enqueueDownload(uri, false, false, null);
    }

    /**
     * If the file's map is not in memory, a new empty map becomes current and a load starts; the
     * LOADED branch later merges that map into the loaded one. If the map is in memory, it takes
     * over the listeners and, when merge is true, absorbs the previous map.
     */
    private void switchToFile(String filename, boolean merge) {
        AudioCacheMap map = getCacheMap(filename);

        if (map == null) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            cacheMap.statusListener = statusListener;
            putCacheMap(filename, cacheMap);
            // load
            loadFile(filename);
        }
        else {
            map.deleteListener = deleteListener;
            map.statusListener = statusListener;
            if (merge && cacheMap != null && map != cacheMap) {
                map.merge(cacheMap);
            }
            cacheMap = map;
        }

        // Updated last, so during the switch currentFilename still names the previous file.
        currentFilename = filename;
    }

    @Override
    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getDirectory();
        }
        return "";
    }

    @Override
    public final void cancelDownload(String uri) {
        if (cacheMap != null && uri != null && uri.length() > 0) {
            // Only QUEUED or DOWNLOADING items are sent to the downloader's CANCEL action. The
            // downloader's CANCELLED broadcast then updates the status and frees the slot.
            CacheState cs = cacheMap.getStatus(uri);
            if (cs == CacheState.QUEUED || cs == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.ixlerel.dev145147.app654778.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", uri);
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    @Override
    public final boolean deleteCachedFile(String uri) {
        if (cacheMap != null && uri != null && uri.length() > 0 && CacheSettings.isExternalStorageWritable() && cacheMap.isCached(uri)) {
            final String filePath = cacheMap.getFilePath(uri);
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                if (file.exists()) {
                    // Kept here, since onDestroy sets cacheMap to null before a late callback.
                    final AudioCacheMap map = cacheMap;
                    new FileDeleteTask(new FileDeleteTask.Callback() {
                        @Override
                        public final void onDeleted(boolean success) {
                            if (success) {
                                map.setCached(uri, false);
                                map.setStatus(uri, CacheState.READY);
                                broadcastDeleted(uri, filePath);
                            }
                            else {
                                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, filePath));
                            }
                        }
                    }).execute(filePath);
                }
                else {
                    cacheMap.setCached(uri, false);
                    cacheMap.setStatus(uri, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void mergeAndDeleteFile(String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + filename, false);
                }
            }
            if (!notFound) {
                if (!filename.equals(currentFilename)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename);
                    intent.putExtra("com.ixlerel.dev145147.app654778.extra.MERGE_AND_DELETE", true);
                    startService(intent);
                }
            }
        }
    }

    @Override
    public final boolean enqueueDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        if (isDownloadPending(uri)) {
            // already queued up, nothing to do here...
            return true;
        }

        // use the cached file if present, otherwise queue the download
        if (cacheMap != null && uri != null && uri.length() > 0) {
            // With overwrite true the cache check is skipped. The downloader itself always gets
            // OVERWRITE false below.
            if (!overwrite && cacheMap.isCached(uri)) {
                String filePath = cacheMap.getFilePath(uri);
                if ((new File(filePath)).exists()) {
                    // report cache status change
                    cacheMap.setStatus(uri, CacheState.READY);
                    broadcastAlreadyInCache(uri, filePath);
                    // already cached, nothing to do here...
                    return true;
                }
            }
            if (CacheSettings.isExternalStorageWritable()) {
                // Enters foreground only for a download it queues, taking one activeDownloads slot.
                showForegroundNotification(getNotificationBuilder()
                        .setContentText("")
                        .build());
                // set the queue status
                cacheMap.setStatus(uri, CacheState.QUEUED);
                // prepare the cache directory
                (new File(cacheMap.getDirectory())).mkdirs();
                // generate the path
                String filePath = cacheMap.generateFilePath(uri);
                // The generated path is stored in the map before the intent is built, and the
                // intent reads it back from the map.
                cacheMap.setFilePath(uri, filePath);
                // enqueue in downloader service
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", uri);
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH", cacheMap.getFilePath(uri));
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", autoplay);
                // Tagging the download with the current file lets the downloader receiver tell
                // later whether that file is still current.
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.TIMESTAMP", System.currentTimeMillis());
                if (pendingIntent != null) {
                    intent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.ixlerel.dev145147.app654778.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                // track as pending download
                addPendingDownload(uri);
                return true;
            }
        }
        return false;
    }
}
