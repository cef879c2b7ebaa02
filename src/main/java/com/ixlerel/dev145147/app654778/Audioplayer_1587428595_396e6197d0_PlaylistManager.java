/*
 * Runs playlist loading, saving and expanding as queued jobs on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches by action to
 * loadPlaylist, savePlaylist or expandPlaylist, and every state change passes through
 * updateStatus, which keeps the status in a field and also persists it to SharedPreferences so the
 * static helpers can read it from other components. The static currentPlaylist is shared state: a
 * load or expand result replaces it just before its broadcast is sent, SAVE writes it out, and
 * EXPAND uses it as its base, so a successful load or a call to setCurrentPlaylist must come
 * before either. CANCEL is acted on in onStartCommand as soon as it arrives, rather than after the
 * queued jobs, by marking the current loader and builder as cancelled.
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

public class Audioplayer_1587428595_396e6197d0_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names all begin with getActionPrefix(); the extra keys further down use
     * a shorter prefix and do not.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The status survives in this preferences file under PREF_STATUS after the service instance is
     * gone.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static so that a loaded or expanded playlist outlives the service instance, which stops
     * itself once its queue is empty; later SAVE and EXPAND jobs read it from here.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read them on the main thread.
     */
    private volatile PlaylistStatus status;

    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Set only by a CANCEL intent and checked by the LOAD and EXPAND jobs on the worker thread.
     */
    private volatile boolean cancelled;

    public Audioplayer_1587428595_396e6197d0_PlaylistManager() {
        super("Audioplayer_1587428595_396e6197d0_PlaylistManager");
        // UNKNOWN is kept in memory only; the persisted value stays whatever was last stored until
        // the first updateStatus call.
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, so broadcasts depend on onCreate having run first.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here rather than in onHandleIntent because queued intents run one at a time,
            // so a CANCEL waiting in the queue could not reach a job that is already running.
            if (ACTION_CANCEL.equals(action)) {
                // Flag current tasks as cancelled.
                cancelled = true;
                if (loader != null) {
                    // Setting the state directly is what loadPlaylist later sees through
                    // loader.isCancelled().
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stop self ASAP.
                stopSelf();
            }
        }
        // The super call still queues the intent; a CANCEL then reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader created for saving is left alone while the status is SAVING, so destroying the
        // service does not mark an in-progress save as cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one
                // day.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
                if ((filename == null) || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Might be cancelled by other operation in another thread.
                    boolean loadCancelled = (cancelled)
                            || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled());
                    // Even a fully loaded playlist is discarded here; a cancel that lands during
                    // the load yields CANCELLED_LOADING and an error broadcast instead of
                    // PLAYLIST_LOADED.
                    if (loadCancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // With no playlist, the status is whatever loadPlaylist left (STALE,
                        // NOT_FOUND or ERROR_LOADING). The NOT_LOADED broadcast carries that name.
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, this.status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {

                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the shared currentPlaylist; if nothing has been loaded or set yet,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Read once so the whole expansion works from one base even if currentPlaylist is
                // replaced meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    final String cachedPlaylistId = basePlaylist.id;
                    // A missing resource id extra gives 0 here.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String localFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so with the flag set savePlaylist is still
                    // called and reports ERROR_SAVING for it.
                    final boolean saveExpanded = !"".equals(localFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Might be cancelled by other operation in another thread.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, cachedPlaylistId);
                        // Returns before expandPlaylist runs, so no builder is created and
                        // currentPlaylist keeps the base playlist.
                        return;
                    } else {
                        playlist = expandPlaylist(basePlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }

                    // Might have been cancelled.
                    if ((expander != null) && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, cachedPlaylistId);
                    } else {

                        if (playlist != null) {
                            updateStatus(PlaylistStatus.EXPANDED);

                            // Status is set first, AudioService then gets the expanded playlist, and
                            // only after that does the broadcast replace currentPlaylist with it.
                            AudioService.onPlaylistExpanded(playlist);

                            broadcastPlaylistExpanded(playlist);

                            if (saveExpanded) {
                                // Save newly expanded playlist.
                                savePlaylist(playlist, localFilename);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, cachedPlaylistId);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Each rejected input ends in ERROR_SAVING with an error broadcast that carries the
        // filename only when it is not null.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);

            // Create new loader from playlist.
            loader = new Playlist.PlaylistLoader(playlist);

            // Should never be null here.
            if (loader != null) {
                try {
                    // The loader is stored in the field first so a CANCEL or onDestroy can reach
                    // it; any IOException from the save turns into ERROR_SAVING.
                    loader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        // Should never be null here.
        if (loader != null) {
            try {
                // Taken before the load, so time spent reading the file does not add to the
                // computed age.
                final long nowMilliSecs = System.currentTimeMillis();
                // A cancel during this call sets the loader state from the main thread, which the
                // check below picks up.
                loader.load(this, filename);

                // If loader was cancelled by other operation in another thread.
                if (loader.isCancelled() || loader.hasFailed()) {
                    updateStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                final long loadedMilliSecs = loader.timestamp;
                boolean cached = false;
                // A maximum age of 0 or less skips the age test entirely, so any successfully read
                // playlist counts as FRESH; createLoadIntent always sends 0.
                if (maxAgeMilliSecs > 0) {
                    long delta = nowMilliSecs - loadedMilliSecs;
                    // Example: now 10,000, stored timestamp 4,000, maximum 5,000 gives delta
                    // 6,000, which exceeds 5,000, so the result is STALE and null; a timestamp
                    // later than now gives a negative delta and is also STALE.
                    if ((delta < 0) || (delta > maxAgeMilliSecs)) {
                        updateStatus(PlaylistStatus.STALE);
                        return playlist;
                    } else {
                        cached = true;
                    }
                }

                if (cached) {
                    playlist = loader.getPlaylist(this);
                } else {
                    playlist = loader.getPlaylist(this);
                }

                // AudioService is told about the playlist here, before the caller broadcasts
                // PLAYLIST_LOADED and replaces currentPlaylist.
                updateStatus(PlaylistStatus.FRESH);

                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so this catch has to come
                // first for a missing file to give NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * The builder starts from the base playlist's id and name. Source, shuffle and repeat modes and
     * owner are copied across before the tracks from the four resource arrays are added.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist newPlaylist = null;

        // With no Resources the method returns null, which the caller turns into ERROR_EXPANDING.
        final Resources resources = getResources();
        if (resources != null) {
            // Create new expander from playlist.
            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
            // Should never be null here.
            if (expander != null) {
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypeNames = resources.getStringArray(trackTypesResId);
                expander.source = playlist.source;
                expander.shuffleMode = playlist.shuffleMode;
                expander.repeatMode = playlist.repeatMode;
                expander.ownerClassName = playlist.ownerClassName;
                // The four arrays are passed to addTracks in the order files, titles,
                // descriptions, track type names.
                newPlaylist = expander.addTracks(files, titles, descriptions, trackTypeNames)
                        .build();
            }
        }

        return newPlaylist;
    }

    public static String getActionPrefix() {
        // Useful for matching the broadcast actions this service sends.
        return "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.";
    }

    private void updateStatus(PlaylistStatus newStatus) {
        // The field is set before the status is persisted, so broadcastError calls that follow
        // report the new status name.
        status = newStatus;
        storeStatus(PREF_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void storeStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so once updateStatus returns, readStatus in
                // another component sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String cachedPlaylistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the reason for the error from this status name, such as
        // CANCELLED_LOADING or ERROR_SAVING.
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (cachedPlaylistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, cachedPlaylistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1587428595_396e6197d0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist for loads started
        // through this intent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // storeStatus writes value.name(), which valueOf maps back to the constant;
                // without a stored key the result stays UNKNOWN.
                value = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return value;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the persisted status, so it can still report EXPANDING after the instance that
        // stored it has been destroyed mid-job.
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist value) {
        // Gives SAVE and EXPAND a playlist to work on without a prior LOAD job.
        currentPlaylist = value;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
