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
 * This service uses to control the various states associated with
 * loading, building and saving a list of
 * audio tracks that can be traversed by the player. This list of tracks
 * we will call 'a playlist'.
 */
public class Audioplayer_1587428465_9471cb56b6_PlaylistManager extends IntentService {

    /**
     * This is the action prefix for all actions in the PlaylistManager.
     */
    private final static String ACTION_PREFIX = "com.ixlerel.dev145147.app654778.Audioplayer_1587428465_9471cb56b6.PlaylistManager.";

    /**
     * Unlike ACTION_PREFIX, this prefix lacks the Audioplayer segment. Senders must use these
     * exact keys.
     */
    private final static String EXTRA_PREFIX = "com.ixlerel.dev145147.app654778.PlaylistManager.";

    /**
     * Load action. Rebuilds playlist from file
     */
    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Save action. Overwrites and replaces the current saved playlist
     * with the currently loaded playlist
     */
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";


    /**
     * Cancel previous action (if any)
     */
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Expand action. Builds a new larger playlist by concatenating from
     * a set of resource arrays (audio files, display title, description, track type).
     *
     * If the extra EXTRA_SAVE_AFTER_EXPANDING is true, saves the expanded playlist
     * to the value of EXTRA_FILENAME.
     */
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * A file name to read from or write to.
     */
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    /**
     * A flag that determines whether or not the expanded playlist
     * should be saved as part of expansion.
     */
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * The maximum allowable age of the given playlist in milliseconds.
     * A negative number or zero means the playlist is never too old.
     * Defaults to 1440 minutes = 1 day.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * The resource ids of the arrays to use for reading file
     * and display title assets.
     */
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    /**
     * The resource id of the array to use for reading track description assets.
     */
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    /**
     * The resource id of the array to use for reading track type assets.
     */
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * An id string.
     */
    private final static String  EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * These are sent only through LocalBroadcastManager with CATEGORY_DEFAULT, so receivers must
     * register there.
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Status is kept in shared preferences so the static queries can read it without a running
     * service.
     */
    private static final String PREF_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587428465_9471cb56b6.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives each service instance and static callers can reach it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand writes the cancel state on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;

    private volatile Playlist.PlaylistBuilder playlistExpander = null;

    /**
     * The status of the currently executing operation.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Is the current task cancelled?
    private volatile boolean cancelled = false;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * The name passed to super names the worker thread.
     */
    public Audioplayer_1587428465_9471cb56b6_PlaylistManager() {
        super(Audioplayer_1587428465_9471cb56b6_PlaylistManager.class.getSimpleName());
    }

    /**
     * Starts this service to perform loading a playlist.
     * If the service is already performing a task this action will be queued.
     *
     * @param filename Name of file to read from.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587428465_9471cb56b6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 means the file is never stale, overriding the one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Age is measured from before the load starts. With max age 500 ms and a file
                // timestamp 1,000 ms old, the playlist is STALE. A negative age, meaning a future
                // timestamp, is also STALE when max age is above zero.
                long now = System.currentTimeMillis();
                // Do we want to continue or return if loader is cancelled at this point?
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                } else {
                    // If playlist is older than maxage then don't load it
                    long ageOfPlaylistMillisecs = now - playlistLoader.timestamp;
                    // maxage <= 0 means never consider playlist to be 'too old'
                    if (maxPlaylistAgeMillisecs > 0
                            && (ageOfPlaylistMillisecs < 0 || ageOfPlaylistMillisecs > maxPlaylistAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException must stay above IOException, because it is a subclass and
                // the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // TODO What would be an appropriate status value if no preferences?
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            String value = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // The stored value must be a PlaylistStatus constant name, as written by writeStatus.
            status = PlaylistStatus.valueOf(value);
        }
        return status;
    }

    /**
     * Returns the action prefix used for all playlist service actions
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty name skips the try and falls through to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) return;
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // TODO pass a proper error code
        broadcastError(filename, null);
    }

    /**
     * Updates both the field and the stored preference, so this instance and the static queries
     * agree.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        writeStatus(PREF_STATUS, value);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String name, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences == null) return;
        final SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putString(name, status.name());
        // commit writes synchronously, so the stored status is in place before the broadcast that
        // follows, and receivers calling readStatus see it.
        editor.commit();
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status is read at send time, so callers must set it before broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        // EXPANDING counts as loading and as saving, since an expand may end with a save.
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so the manager is ready for every broadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left to finish.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // One day is 1440 * 60 * 1000 = 86,400,000 ms, which fits in an int before being
            // widened to long. It applies only when the extra is absent; createLoadIntent always
            // sends 0.
            final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1440*60*1000);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxPlaylistAge);
            // If the load was cancelled, don't continue
            // TODO Figure out proper order and timing of who/what checks cancellations (manager/loader)
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                // Any cancel flag, from this service, the loader or the expander, wins over a
                // loaded playlist, which then never becomes current.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    final Intent bi = new Intent();
                    bi.setAction(BROADCAST_PLAYLIST_LOADED);
                    bi.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is set before sending, so receivers calling
                    // getCurrentPlaylist see the new one.
                    setCurrentPlaylist(playlist);
                    bi.putExtra(EXTRA_FILENAME, filename);
                    bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(bi);
                }
                return;
            } else {
                final Intent bi = new Intent();
                bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                bi.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so
                // receivers can tell why nothing loaded.
                bi.putExtra(EXTRA_STATUS, status.name());
                bi.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(bi);
                return;
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = getCurrentPlaylist();
            Playlist expandedPlaylist = null;
            if (playlist != null) {
                final String localPlaylistId = playlist.id;
                // A missing id falls back to 0, which is never a valid resource id, so
                // getStringArray below throws Resources.NotFoundException. All four arrays must be
                // supplied.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off. A null filename still passes here, and
                // savePlaylist then reports ERROR_SAVING.
                final boolean saveNewPlaylist = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                // Did user cancel while expanding thread was waiting?
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder takes the current playlist's id and name, and its
                            // metadata is copied below.
                            playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.source = playlist.source;
                                playlistExpander.shuffleMode = playlist.shuffleMode;
                                playlistExpander.repeatMode = playlist.repeatMode;
                                playlistExpander.ownerClassName = playlist.ownerClassName;
                                expandedPlaylist = playlistExpander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                }
                // Check again for cancellation before setting status to EXPANDED
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, localPlaylistId);
                    return;
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        final Intent bi = new Intent();
                        bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before the broadcast goes out, for the
                        // same reason as on load.
                        setCurrentPlaylist(expandedPlaylist);
                        bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(bi);
                    }
                    // Saving starts only after the EXPANDED broadcast, so the status moves on to
                    // SAVING, then to SAVED or ERROR_SAVING.
                    if (saveNewPlaylist) savePlaylist(expandedPlaylist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, localPlaylistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            return;
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread as soon as the intent arrives, so a cancel reaches the task already
     * running in onHandleIntent instead of waiting behind it. The CANCEL intent is still queued
     * through super and does nothing when handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


}
