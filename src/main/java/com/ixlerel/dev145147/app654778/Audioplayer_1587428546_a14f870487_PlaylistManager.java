/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step records a PlaylistStatus both in a field and in private SharedPreferences, so the
 * static helpers can check progress from any context. Outcomes go out as local broadcasts, and the
 * loaded or expanded playlist is stored in a static field that getCurrentPlaylist exposes. A
 * cancel request takes effect in onStartCommand rather than in the queue, so it can flag the
 * active loader or builder while the worker thread is still using it.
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

public class Audioplayer_1587428546_a14f870487_PlaylistManager extends IntentService {

    static final String PACKAGE_NAME = "com.ixlerel.dev145147.app654778";
    static final String STATUS_KEY = "STATUS";
    static final String SHARED_PREFS_FILE =
            "com.ixlerel.dev145147.app654778.Audioplayer_1587428546_a14f870487.PlaylistManager";
    static final String ACTION_PREFIX =
            "com.ixlerel.dev145147.app654778.Audioplayer_1587428546_a14f870487.PlaylistManager.";
    static final String FILENAME_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    static final String FILES_RES_ID_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    static final String TITLES_RES_ID_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    static final String DESCRIPTIONS_RES_ID_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String TRACK_TYPES_RES_ID_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String SAVE_AFTER_EXPANDING_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String STATUS_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    static final String PLAYLIST_ID_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    static final String MAX_AGE_MILLISECONDS_EXTRA_ID =
            PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Broadcast actions sent through LocalBroadcastManager, so only receivers in this process get
     * them; every one carries CATEGORY_DEFAULT.
     */
    static final String PLAYLIST_LOADED_BROADCAST_ACTION_ID =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_EXPANDED_BROADCAST_ACTION_ID =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_SAVED_BROADCAST_ACTION_ID =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION_ID =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ERROR_BROADCAST_ACTION_ID =
            ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Request actions handled by onHandleIntent, except the cancel action, whose work happens in
     * onStartCommand.
     */
    static final String ACTION_LOAD_PLAYLIST_ID =
            ACTION_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST_ID =
            ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST_ID =
            ACTION_PREFIX + "action.SAVE";
    static final String ACTION_CANCEL_ID =
            ACTION_PREFIX + "action.CANCEL";
    /**
     * Static, so it outlives each service instance; only the loaded and expanded broadcasts
     * replace it, and the expand and save requests read it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing here resets it, so once a cancel arrives, any later request this instance handles is
     * reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Shared by loading and saving: savePlaylist also stores its loader here, so a cancel reaches
     * whichever of the two runs last.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    public Audioplayer_1587428546_a14f870487_PlaylistManager() {
        super(Audioplayer_1587428546_a14f870487_PlaylistManager.class.getSimpleName());
    }

    @SuppressWarnings("SameParameterValue")
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ans = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS_KEY)) {
            ans = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return ans;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @SuppressWarnings("SameParameterValue")
    private void writeStatus(String propertyName, PlaylistStatus propertyValue) {
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(propertyName, propertyValue.name());
                spe.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
     * gets the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent i = new Intent(ACTION_LOAD_PLAYLIST_ID
                , null
                , context
                , Audioplayer_1587428546_a14f870487_PlaylistManager.class);
        i.putExtra(FILENAME_EXTRA_ID, fileName);
        i.putExtra(MAX_AGE_MILLISECONDS_EXTRA_ID, 0L);
        return i;
    }

    /**
     * Returns the playlist only on a fresh, uncancelled, successful load; a stale, cancelled,
     * failed or missing file returns null with the matching status already set.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
        Playlist ans = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured against when the
                // request began.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    //noinspection ConstantConditions
                    if (maxAgeMilliseconds > 0L && (age < 0L || age > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        ans = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before onHandleIntent broadcasts
                        // it.
                        AudioService.onPlaylistLoaded(ans);
                    }
                } else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ans;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST_ID.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding answers true for the whole
                // request, including the empty-name check.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(FILENAME_EXTRA_ID);
                // defaults to one day
                final long maxAge = intent.getLongExtra(
                        MAX_AGE_MILLISECONDS_EXTRA_ID, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist playlist = loadPlaylist(fileName, maxAge);
                    // A null loader or builder counts as not cancelled; any one of the three
                    // cancel signals overrides a finished result.
                    final boolean loaderNotCancelled = loader == null || !loader.isCancelled();
                    final boolean expanderNotCancelled = expander == null || !expander.isCancelled();
                    if (!cancelled && loaderNotCancelled && expanderNotCancelled) {
                        if (playlist != null) {
                            broadcastLoaded(fileName, playlist);
                        } else {
                            // The not-loaded broadcast carries the status that loadPlaylist left
                            // behind (STALE, NOT_FOUND or ERROR_LOADING), so receivers can tell
                            // the causes apart.
                            broadcastPlaylistNotLoaded(fileName);
                        }
                    } else {
                        // Overwrites whatever status loadPlaylist set, so a cancel always wins.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST_ID.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current static playlist; with none loaded it fails at
                // once with ERROR_EXPANDING.
                final Playlist p = currentPlaylist;
                if (p != null) {
                    final String pid = p.id;
                    // The four resource ids default to 0 when the extras are absent.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA_ID, 0);
                    final String fileName = intent.getStringExtra(FILENAME_EXTRA_ID);
                    // A null file name passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA_ID, false);
                    final Playlist expanded;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    } else {
                        final Resources res = getResources();
                        if (res != null) {
                            // The new builder keeps the current playlist's id and name and copies
                            // its source, shuffle, repeat and owner settings, then adds the tracks
                            // from the four string-array resources.
                            expander = new Playlist.PlaylistBuilder(p.id, p.name);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.source = p.source;
                                expander.shuffleMode = p.shuffleMode;
                                expander.repeatMode = p.repeatMode;
                                expander.ownerClassName = p.ownerClassName;
                                expanded = expander
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    }
                    // A builder cancelled from onStartCommand during build is reported as
                    // cancelled even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // canceled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified before the broadcast, and broadcastExpanded
                        // also makes the result the current playlist before any save.
                        AudioService.onPlaylistExpanded(expanded);
                        broadcastExpanded(expanded);
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pid);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST_ID.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current, which may be null; savePlaylist turns that
                // into ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(FILENAME_EXTRA_ID);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL_ID.equals(action)) {
                // Cancelled in onStartCommand method
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL_ID.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which cancels any loader or builder still pending or
            // running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void setStatus(PlaylistStatus status) {
        // The field feeds the status extras of outgoing broadcasts and guards onDestroy; the
        // stored copy serves readStatus.
        this.status = status;
        writeStatus(STATUS_KEY, status);
    }

    /**
     * Both identifiers are optional: each is added only when non-null, so receivers must allow for
     * either one being absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent bi = new Intent();
        bi.setAction(ERROR_BROADCAST_ACTION_ID);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(STATUS_EXTRA_ID, status.name());
        if (fileName != null) {
            bi.putExtra(FILENAME_EXTRA_ID, fileName);
        }
        if (playlistId != null) {
            bi.putExtra(PLAYLIST_ID_EXTRA_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bi);
    }

    private void broadcastSaved(String fileName) {
        Intent bi = new Intent();
        bi.setAction(PLAYLIST_SAVED_BROADCAST_ACTION_ID);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(FILENAME_EXTRA_ID, fileName);
        broadcastManager.sendBroadcast(bi);
    }

    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent bi = new Intent();
            bi.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION_ID);
            bi.addCategory(Intent.CATEGORY_DEFAULT);
            // Replacing the static playlist before sending means receivers that call
            // getCurrentPlaylist see the expanded one.
            currentPlaylist = expandedPlaylist;
            bi.putExtra(PLAYLIST_ID_EXTRA_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(bi);
        }
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty file name, skips saving and falls through to
        // ERROR_SAVING.
        if (playlist != null
                && fileName != null
                && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so that a cancel can reach this save; onDestroy leaves it alone
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                    // Returning here is the only way to avoid the error status and broadcast at
                    // the end.
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastLoaded(String fileName, Playlist playlist) {
        if (playlist != null) {
            Intent bi = new Intent();
            bi.setAction(PLAYLIST_LOADED_BROADCAST_ACTION_ID);
            bi.addCategory(Intent.CATEGORY_DEFAULT);
            // As in broadcastExpanded, the static playlist is updated before receivers are told.
            currentPlaylist = playlist;
            bi.putExtra(FILENAME_EXTRA_ID, fileName);
            bi.putExtra(PLAYLIST_ID_EXTRA_ID, playlist.id);
            broadcastManager.sendBroadcast(bi);
        }
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent i = new Intent();
        i.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION_ID);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is included so receivers know why no playlist arrived.
        i.putExtra(STATUS_EXTRA_ID, status.name());
        i.putExtra(FILENAME_EXTRA_ID, fileName);
        broadcastManager.sendBroadcast(i);
    }
}
