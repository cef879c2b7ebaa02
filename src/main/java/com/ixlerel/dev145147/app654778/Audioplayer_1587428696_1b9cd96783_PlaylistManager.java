/*
 * Loads, expands and saves one shared playlist in the background, driven by intents that
 * IntentService queues and handles one at a time on a worker thread. A LOAD reads a file through a
 * PlaylistLoader and rejects it when it is older than a maximum age. An EXPAND builds a new
 * playlist from the current one plus tracks from string-array resources, and can save it straight
 * after. Each step records a status in the instance and in SharedPreferences, and reports its
 * outcome as a local broadcast. A CANCEL arrives through onStartCommand on the main thread and
 * flags the running loader or builder, which the worker checks after each step.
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

/**
 * Runs LOAD, EXPAND and SAVE one intent at a time on IntentService's worker thread. Each step's
 * status is also written to SharedPreferences, so the static isSavingOrExpanding, isExpanding and isLoadingOrExpanding
 * checks work without a service instance. CANCEL takes effect in onStartCommand instead.
 */
public class Audioplayer_1587428696_1b9cd96783_PlaylistManager extends IntentService {

    private static final String TAG = Audioplayer_1587428696_1b9cd96783_PlaylistManager.class.getSimpleName();
    private static final String PREFS_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev145147.app654778.PlaylistManager.";
    /**
     * Actions and broadcasts share the prefix PREFS_NAME + ".", so ACTION_LOAD is PREFS_NAME +
     * ".action.LOAD". Extras use the separate EXTRA_PREFIX.
     */
    private static final String ACTION_PREFIX = PREFS_NAME + ".";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX = PREFS_NAME + ".";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String KEY_STATUS = "STATUS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * Used only when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS extra. createLoadIntent always
     * puts 0, which turns the age check in loadPlaylist off.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000; // one day in milliseconds
    /**
     * Static, so it outlives a single service instance. LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The volatile fields are written on the worker thread and read or changed by onStartCommand
     * and onDestroy on the main thread, so each write must be visible across both.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;

    public Audioplayer_1587428696_1b9cd96783_PlaylistManager() {
        super(TAG);
    }

    /**
     * A max age of 0 means a file loaded through this intent is never rejected as stale, whatever
     * its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1587428696_1b9cd96783_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename or a null playlist skips the save and ends in ERROR_SAVING. An
     * IOException from the loader ends the same way, after its stack trace is printed.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Reads the persisted status rather than the instance field, so it works from any component
     * even when no service instance is running.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // also store it
        storeStatus(KEY_STATUS, status);
    }

    private void broadcastSaved(final String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * commit writes synchronously, so the status is already stored when setStatus returns and the
     * static readers see it at once.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored. valueOf only gets names that
     * storeStatus wrote with status.name().
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(KEY_STATUS)) {
                String statusName = settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                ps = PlaylistStatus.valueOf(statusName);
            }
        }
        return ps;
    }

    /**
     * The EXTRA_STATUS value is the instance status at the moment of sending, so every caller sets
     * the matching error status before calling this.
     */
    private void broadcastError(final String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // pass status to the receiver
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        // read current status from preferences
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        // read current status from preferences
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone during SAVING, so a save that uses it is not marked cancelled.
        // Other pending or running loads are.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns a playlist only on the FRESH path. On every other path it returns null and leaves
     * STALE, CANCELLED_LOADING, ERROR_LOADING or NOT_FOUND as the status for the caller to
     * broadcast.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        PlaylistStatus statusError = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The clock is read before the load, so the age is measured from when the request
                // started. Example: with a max age of 86,400,000 and a timestamp 172,800,000 ms
                // old, the age exceeds the limit and the file is STALE.
                long curMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                boolean loadCancelled = playlistLoader.isCancelled();
                boolean loadFailed = playlistLoader.hasFailed();
                long fileAgeMillisecs = curMillis - playlistLoader.timestamp;
                // a cancelled or failed loader reads no playlist
                if (!loadCancelled && !loadFailed) {
                    // A negative age, meaning a timestamp later than the clock reading, also
                    // counts as stale, but only when a positive max age was given.
                    if (maxAgeMillisecs > 0 &&
                            (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                        // we got a maximum age to check for the filename and the file is stale
                        statusError = PlaylistStatus.STALE;
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    statusError = loadCancelled ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException e) {
                statusError = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                statusError = PlaylistStatus.ERROR_LOADING;
            }
        }
        if (statusError != null) {
            setStatus(statusError);
        }
        return playlist;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // If the intent carries no max-age extra, the one-day default applies.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
            Playlist playlist;
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // loadPlaylist will return a null playlist instance if operation was cancelled
            playlist = loadPlaylist(filename, maxAgeMillisecs);
            // This check runs after the load and overrides whatever status the load left. A CANCEL
            // that arrived mid-load turns any result, even a loaded playlist, into
            // CANCELLED_LOADING.
            if ((cancelled || ((playlistLoader != null) && (playlistLoader.isCancelled()))
                    || ((playlistExpander != null) && (playlistExpander.isCancelled())))) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                // fire success message
                Intent successIntent = new Intent();
                successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The shared playlist is replaced before the broadcast goes out, so a receiver
                // reacting to PLAYLIST_LOADED finds it already in place.
                currentPlaylist = playlist;
                successIntent.putExtra(EXTRA_FILENAME, filename);
                successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(successIntent);
                return;
            }
            // fire error message
            Intent errorIntent = new Intent();
            errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // pass load status to the receiver
            errorIntent.putExtra(EXTRA_STATUS, status.name());
            errorIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(errorIntent);
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND takes the playlist left by the last successful LOAD, EXPAND or
            // setCurrentPlaylist, and fails at once when there is none.
            final Playlist sourcePlaylist = currentPlaylist;
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = sourcePlaylist.id;
            Resources res = null;
            Playlist expandedPlaylist = null;
            // The four ids default to 0 when absent. getStringArray throws
            // Resources.NotFoundException for an id with no resource, and nothing here catches it,
            // so callers must supply real array ids.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving depends on the flag and a non-empty filename. A missing filename is null, so
            // it passes this test and then fails in savePlaylist with ERROR_SAVING.
            boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // A CANCEL that came before this intent was taken up stops the expansion before any
            // resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else if (sourcePlaylist != null) {
                res = getResources();
                if (res != null) {
                    // The builder takes id and name here. The other metadata is copied from the
                    // source below.
                    playlistExpander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.name);
                    if (playlistExpander != null) {
                        final String files[] = res.getStringArray(filesResId);
                        final String titles[] = res.getStringArray(titlesResId);
                        final String descriptions[] = res.getStringArray(descriptionsResId);
                        final String trackTypes[] = res.getStringArray(trackTypesResId);
                        playlistExpander.source = sourcePlaylist.source;
                        playlistExpander.shuffleMode = sourcePlaylist.shuffleMode;
                        playlistExpander.repeatMode = sourcePlaylist.repeatMode;
                        playlistExpander.ownerClassName = sourcePlaylist.ownerClassName;
                        expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Cancellation is checked after build, because onStartCommand can cancel the builder
            // while addTracks or build is running.
            boolean expandCancelled = (playlistExpander != null && playlistExpander.isCancelled());
            if (expandCancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                // The order matters here: the status becomes EXPANDED, AudioService is told, the
                // shared playlist is replaced, the broadcast goes out, and only then is the save
                // done. The save's SAVING and SAVED statuses therefore come after EXPANDED.
                setStatus(PlaylistStatus.EXPANDED);
                // we have an expanded playlist now
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    // fire success message
                    Intent successIntent = new Intent();
                    successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    successIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(successIntent);
                }
                if (save) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set before the arguments are checked, so isSavingOrExpanding reports true
            // until savePlaylist stores SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (ACTION_CANCEL.equals(action)) {
            // The flag is read by LOAD after loading and by EXPAND before building, so it covers
            // work that has no loader or builder yet.
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // The CANCEL intent is still passed to super and queued, and onHandleIntent does
            // nothing with it. The loader is cancelled by setting its state directly, while the
            // builder uses cancel().
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
