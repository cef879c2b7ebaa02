/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. A load reads a saved
 * playlist by filename and checks its age, and on success stores it in the static currentPlaylist.
 * An expand rebuilds that current playlist from four resource string arrays and can go straight on
 * to a save, while a save writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so the static query
 * methods can read the latest status from any context. A cancel intent is handled in
 * onStartCommand on the main thread, where it sets a flag and marks the active loader or builder
 * cancelled; onHandleIntent checks these once its work returns.
 */
package com.ixlerel.dev145147.app654778;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587428740_48443f6afc_PlaylistManager extends IntentService {
        public static final String ACTION_CANCEL = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.action.CANCEL";
        public static final String ACTION_EXPAND = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.action.EXPAND";
        public static final String ACTION_LOAD = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.action.LOAD";
        public static final String ACTION_SAVE = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.action.SAVE";
        private static final String BROADCAST_ERROR = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.ERROR";
        public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_LOADED";
        private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_SAVED";
        public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        public static final String EXTRA_FILENAME = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME";
        public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID";
        public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS";
        public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.PLAYLIST_ID";
        public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        private static final String EXTRA_STATUS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS";
        public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID";
        public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        private static final String PREF_FILE_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager";
        private static final String PREF_STATUS_KEY = "STATUS";
        /**
         * Static, so it outlives a single service instance and is reachable through the static
         * accessors; successful load and expand broadcasts replace it, and expand and save read
         * it.
         */
        private static Playlist currentPlaylist;
        /**
         * Written on the main thread by onStartCommand and read on the worker thread, hence
         * volatile; it is never cleared within an instance, so intents handled later by the same
         * instance also see it set.
         */
        private volatile boolean cancelled;
        private LocalBroadcastManager broadcastManager;
        /**
         * Kept in fields so the main thread, through onStartCommand and onDestroy, can reach
         * whichever builder or loader the worker thread is using.
         */
        private volatile Playlist.PlaylistBuilder playlistExpander;
        private volatile Playlist.PlaylistLoader playlistLoader;
        /**
         * Mirrors the last value passed to setStatus; broadcastError and
         * broadcastPlaylistNotLoaded copy its name into EXTRA_STATUS.
         */
        private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

        public Audioplayer_1587428740_48443f6afc_PlaylistManager() {
                // IntentService uses this name for its worker thread.
                super("Audioplayer_1587428740_48443f6afc_PlaylistManager");
        }

        /**
         * Updates the field and the stored copy together, so in-process broadcasts and the static
         * queries report the same status.
         */
        private void setStatus(PlaylistStatus newStatus) {
                this.status = newStatus;
                saveStatus(PREF_STATUS_KEY, newStatus);
        }

        /**
         * Stores the enum constant's name, which getStatus parses back with valueOf; commit writes
         * synchronously, so the value is on disk before the next step of the handler runs.
         */
        private void saveStatus(String key, PlaylistStatus status) {
                SharedPreferences.Editor edit;
                SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                        edit = sharedPreferences.edit();
                        if (edit != null) {
                                edit.putString(key, status.name());
                                edit.commit();
                        }
                }
        }

        /**
         * Reads from preferences rather than the instance field, so callers need no running
         * service; with no stored key it returns UNKNOWN.
         */
        static PlaylistStatus getStatus(ContextWrapper context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                return (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS_KEY)) ? PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
        }

        static boolean isExpanding(ContextWrapper context) {
                return getStatus(context) == PlaylistStatus.EXPANDING;
        }

        /**
         * EXPANDING counts as loading here, and isSavingOrExpanding counts it as saving too.
         */
        static boolean isLoadingOrExpanding(ContextWrapper context) {
                PlaylistStatus playlistStatus = getStatus(context);
                return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
        }

        static boolean isSavingOrExpanding(ContextWrapper context) {
                PlaylistStatus playlistStatus = getStatus(context);
                return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
        }

        /**
         * This is the leading part shared by every ACTION_ and BROADCAST_ string, though not by
         * the EXTRA_ keys, so a receiver can match any of those actions by prefix.
         */
        public static String getActionPrefix() {
                return "com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.";
        }

        static Intent createLoadIntent(Context context, String filename) {
                Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587428740_48443f6afc_PlaylistManager.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                // A maximum age of 0 makes loadPlaylist accept a saved file of any age; without
                // this extra onHandleIntent uses 86400000 ms, which is 24 hours.
                intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
                return intent;
        }

        @Override
        public void onCreate() {
                super.onCreate();
                // Every broadcast helper uses this manager, so they depend on onCreate having run
                // first.
                this.broadcastManager = LocalBroadcastManager.getInstance(this);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
                // Runs on the main thread before the intent is queued, so a cancel takes effect
                // while onHandleIntent is still busy with an earlier intent.
                if (intent != null) {
                        String action = intent.getAction();
                        if (ACTION_CANCEL.equals(action)) {
                                this.cancelled = true;
                                if (this.playlistLoader != null) {
                                        // The loader is cancelled by writing its state directly,
                                        // while the builder is cancelled through its cancel
                                        // method.
                                        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                                }
                                if (this.playlistExpander != null) {
                                        this.playlistExpander.cancel();
                                }
                                stopSelf();
                        }
                }
                // The cancel intent is still passed to super, and if onHandleIntent receives it,
                // it returns without doing anything.
                return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
                // A loader is left alone while the status is SAVING, so destroying the service
                // marks a pending or running load cancelled but not a save in progress.
                if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
                        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
                        this.playlistExpander.cancel();
                }
                super.onDestroy();
        }

        @Override
        protected void onHandleIntent(Intent intent) {
                if (intent != null) {
                        String action = intent.getAction();
                        if (ACTION_LOAD.equals(action)) {
                                // LOADING is set before the filename is checked, so a null or
                                // empty filename moves the status from LOADING to ERROR_LOADING.
                                setStatus(PlaylistStatus.LOADING);
                                String filename = intent.getStringExtra(EXTRA_FILENAME);
                                // When the extra is absent the default of 86400000 ms allows files
                                // up to 24 hours old.
                                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                                if (filename != null && !"".equals(filename)) {
                                        Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                                        // Any of the three cancel signals turns the outcome into
                                        // CANCELLED_LOADING, even if loadPlaylist returned a
                                        // playlist.
                                        if (!this.cancelled && (this.playlistLoader == null || !this.playlistLoader.isCancelled())
                                                        && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                                                if (playlist != null) {
                                                        broadcastPlaylistLoaded(filename, playlist);
                                                        return;
                                                } else {
                                                        // The broadcast carries whatever status loadPlaylist
                                                        // left, such as NOT_FOUND, STALE or ERROR_LOADING.
                                                        broadcastPlaylistNotLoaded(filename);
                                                        return;
                                                }
                                        }
                                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                                        broadcastError(filename, null);
                                        return;
                                }
                                // Reached only when the filename is null or empty.
                                setStatus(PlaylistStatus.ERROR_LOADING);
                                broadcastError(filename, null);
                                return;
                        } else if (ACTION_EXPAND.equals(action)) {
                                setStatus(PlaylistStatus.EXPANDING);
                                // Working from a local reference means the rest of this branch
                                // sees one playlist even if setCurrentPlaylist is called
                                // meanwhile.
                                Playlist playlist = currentPlaylist;
                                if (playlist != null) {
                                        boolean saveAfterExpanding = false;
                                        String currentId = playlist.id;
                                        // Each resource id defaults to 0 when its extra is absent;
                                        // the four arrays are read in this order and passed in the
                                        // same order to addTracks.
                                        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                                        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                                        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                                        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                                        String filename = intent.getStringExtra(EXTRA_FILENAME);
                                        // A null filename passes this check, so a null filename
                                        // with the flag set still reaches savePlaylist, which then
                                        // reports ERROR_SAVING.
                                        if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                                                saveAfterExpanding = true;
                                        }
                                        Playlist expandedPlaylist = null;
                                        // A cancel that arrived before any work started is
                                        // reported with the source playlist's id.
                                        if (this.cancelled) {
                                                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                                                broadcastError(null, playlist.id);
                                                return;
                                        } else if (playlist != null) {
                                                Resources resources = getResources();
                                                if (resources != null) {
                                                        // The builder is stored in the field before the
                                                        // arrays are read, so a cancel arriving from the
                                                        // main thread can reach it during the build.
                                                        this.playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                                                        if (this.playlistExpander != null) {
                                                                String[] locations = resources.getStringArray(filesResId);
                                                                String[] titles = resources.getStringArray(titlesResId);
                                                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                                                // The builder starts with only id and name, so the
                                                                // remaining metadata is copied from the source
                                                                // playlist.
                                                                this.playlistExpander.source = playlist.source;
                                                                this.playlistExpander.shuffleMode = playlist.shuffleMode;
                                                                this.playlistExpander.repeatMode = playlist.repeatMode;
                                                                this.playlistExpander.ownerClassName = playlist.ownerClassName;
                                                                expandedPlaylist = this.playlistExpander.addTracks(locations, titles, descriptions, trackTypes).build();
                                                        }
                                                }
                                        }
                                        // A builder cancelled during the build wins over a
                                        // successful result, which is discarded as
                                        // CANCELLED_EXPANDING.
                                        if (this.playlistExpander == null || !this.playlistExpander.isCancelled()) {
                                                if (expandedPlaylist != null) {
                                                        // The order is status, then the AudioService
                                                        // callback, then the broadcast, which also makes the
                                                        // expanded playlist current, then the optional save
                                                        // of that same playlist.
                                                        setStatus(PlaylistStatus.EXPANDED);
                                                        AudioService.onPlaylistExpanded(expandedPlaylist);
                                                        broadcastPlaylistExpanded(expandedPlaylist);
                                                        if (saveAfterExpanding) {
                                                                savePlaylist(expandedPlaylist, filename);
                                                                return;
                                                        }
                                                        return;
                                                }
                                                // Reached when the build produced nothing, for
                                                // example when getResources returned null.
                                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                                broadcastError(null, currentId);
                                                return;
                                        }
                                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                                        broadcastError(null, currentId);
                                        return;
                                }
                                // With no current playlist there is nothing to expand, so the
                                // error carries neither a filename nor an id.
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                broadcastError(null, null);
                                return;
                        } else if (ACTION_SAVE.equals(action)) {
                                setStatus(PlaylistStatus.SAVING);
                                // SAVING is set again inside savePlaylist; the playlist saved is
                                // whatever is current when this intent is handled.
                                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                                return;
                        } else if (ACTION_CANCEL.equals(action)) {
                                // Cancellation was already applied in onStartCommand, so nothing
                                // is left to do here.
                                return;
                        } else {
                                return;
                        }
                }
        }

        /**
         * The status name is always included, but the filename and playlist id only when non-null,
         * so receivers must allow either to be missing.
         */
        private void broadcastError(String filename, String playlistId) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_ERROR);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_STATUS, this.status.name());
                if (filename != null) {
                        intent.putExtra(EXTRA_FILENAME, filename);
                }
                if (playlistId != null) {
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
                }
                this.broadcastManager.sendBroadcast(intent);
        }

        private void broadcastPlaylistExpanded(Playlist playlist) {
                if (playlist != null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is made current before the broadcast is sent, so a receiver
                        // that calls getCurrentPlaylist gets the expanded one.
                        currentPlaylist = playlist;
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(intent);
                }
        }

        private void savePlaylist(Playlist playlist, String filename) {
                // A null playlist, a null filename or an empty filename fails at once with
                // ERROR_SAVING, and the filename is passed on only if non-null.
                if (playlist == null || filename == null || "".equals(filename)) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                        return;
                }
                setStatus(PlaylistStatus.SAVING);
                // The loader is held in the field while saving; onDestroy leaves it running
                // because the status is SAVING.
                this.playlistLoader = new Playlist.PlaylistLoader(playlist);
                if (this.playlistLoader == null) {
                        return;
                }
                try {
                        this.playlistLoader.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                        return;
                } catch (IOException e) {
                        e.printStackTrace();
                }
                // Reached only after save threw an IOException.
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
        }

        private void broadcastPlaylistSaved(String filename) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(intent);
        }

        private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
                // The new loader replaces any earlier one in the field, so a cancel now targets
                // this load.
                this.playlistLoader = new Playlist.PlaylistLoader();
                if (this.playlistLoader != null) {
                        try {
                                // The time is taken before the file is read, so the measured age
                                // does not include the time the load itself takes.
                                long now = System.currentTimeMillis();
                                this.playlistLoader.load(this, filename);
                                if (this.playlistLoader.isCancelled() || this.playlistLoader.hasFailed()) {
                                    // A cancelled or failed load returns null, and onHandleIntent
                                    // then reports CANCELLED_LOADING or a not-loaded broadcast.
                                    setStatus(this.playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                                    return null;
                                } else {
                                    Playlist playlist;
                                    // For example, with timestamp 1000, now 5000 and a maximum of
                                    // 86400000, age is 4000 and the playlist is FRESH; a timestamp
                                    // later than now gives a negative age, which is STALE unless
                                    // the maximum is 0 or less.
                                    long age = now - this.playlistLoader.timestamp;
                                    // A non-positive maximum age accepts a saved playlist of any age
                                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                                        playlist = this.playlistLoader.getPlaylist(this);
                                        setStatus(PlaylistStatus.FRESH);
                                        // AudioService is told here, before onHandleIntent sends
                                        // the loaded broadcast.
                                        AudioService.onPlaylistLoaded(playlist);
                                        return playlist;
                                    } else {
                                        setStatus(PlaylistStatus.STALE);
                                        return null;
                                    }
                                }
                        } catch (FileNotFoundException e) {
                                // FileNotFoundException is a subclass of IOException, so it must
                                // be caught first to be reported as NOT_FOUND rather than
                                // ERROR_LOADING.
                                setStatus(PlaylistStatus.NOT_FOUND);
                                return null;
                        } catch (IOException e2) {
                                e2.printStackTrace();
                                setStatus(PlaylistStatus.ERROR_LOADING);
                                return null;
                        }
                }
                return null;
        }

        /**
         * Sent when loading ended without a playlist and without a cancel; EXTRA_STATUS tells
         * receivers why.
         */
        private void broadcastPlaylistNotLoaded(String filename) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_STATUS, this.status.name());
                intent.putExtra(EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(intent);
        }

        private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
                if (playlist != null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes current before the broadcast, so later
                        // expand and save intents work on it.
                        currentPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, filename);
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(intent);
                }
        }

        /**
         * Returns the playlist that expand and save act on; it is null until a load, expand or
         * setCurrentPlaylist sets it.
         */
        static Playlist getCurrentPlaylist() {
                return currentPlaylist;
        }

        static void setCurrentPlaylist(Playlist playlist) {
                // Replacing the current playlist changes what the next expand or save intent will
                // use.
                currentPlaylist = playlist;
        }
}
