/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a playlist file, EXPAND builds
 * a full playlist from the current one plus string-array resources, and SAVE writes the current
 * playlist to a file. Each job steps a PlaylistStatus that is held in a volatile field and
 * committed to private SharedPreferences, so static helpers such as readStatus can check progress
 * from other components. Results go out as local broadcasts, and loaded or expanded playlists are
 * kept in a static field that EXPAND and SAVE read, so a LOAD or setCurrentPlaylist must come
 * first. CANCEL is handled on the main thread in onStartCommand, where it flags the running loader
 * or builder.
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

public class Audioplayer_1587427715_c285e3584a_PlaylistManager extends IntentService
{
    // Extras use a shorter prefix than the actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev145147.app654778.PlaylistManager.";
    /**
     * Status is stored under the key "STATUS" in this private preferences file, which both the
     * service and the static readers open.
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587427715_c285e3584a.PlaylistManager";

    /**
     * Action and broadcast names are this prefix plus a suffix such as "action.LOAD" or
     * "broadcast.ERROR", so senders and receivers must use the same prefix.
     */
    public static String getActionPrefix()
    {
        return "com.ixlerel.dev145147.app654778.Audioplayer_1587427715_c285e3584a.PlaylistManager.";
    }

    /**
     * Passes a max age of 0, which turns off the staleness check in loadPlaylist, so the file
     * loads however old its timestamp is.
     */
    static Intent createLoadIntent(final Context context, final String filename)
    {
        final Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1587427715_c285e3584a_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * These fields are written by onStartCommand on the main thread and read by onHandleIntent on
     * the worker thread, so they are volatile and each thread sees the other's writes.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private LocalBroadcastManager broadcaster;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared by every instance of the service; it is set just before the loaded or expanded
     * broadcast is sent.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1587427715_c285e3584a_PlaylistManager()
    {
        super("Audioplayer_1587427715_c285e3584a_PlaylistManager");
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, or its header read was
     * cancelled or failed.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)
    {
        Playlist playlist = null;
        final PlaylistStatus gotStatus;

        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The time is taken before the load, so the age is measured from when loading
                // began.
                final long currentTimeMillis = System.currentTimeMillis();

                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    final long ageMilliSecs = currentTimeMillis - loader.timestamp;

                    // With a positive max age, a timestamp in the future (negative age) or one
                    // older than the limit gives STALE. For example, the 86,400,000 ms default
                    // against an age of 90,000,000 ms gives STALE, while a max age of 0 skips the
                    // check.
                    if ((maxAgeMilliSecs > 0) && ((ageMilliSecs < 0) || (ageMilliSecs > maxAgeMilliSecs)))
                    {
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist here, before onHandleIntent sends
                        // the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else
                {
                    updateStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so its catch must stay first
                // to report NOT_FOUND instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if ((sharedPreferences != null) && sharedPreferences.contains("STATUS"))
        {
            // A stored string that is not a PlaylistStatus name makes valueOf throw
            // IllegalArgumentException; a missing key gives UNKNOWN.
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // IntentService calls onCreate before it dispatches any intent, so broadcaster is ready
        // for every broadcast helper.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null)
        {
            // CANCEL is acted on here on the main thread, because onHandleIntent would see it only
            // after the running job ends.
            if ((getActionPrefix() + "action.CANCEL").equals(intent.getAction()))
            {
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The super call still queues the intent, so CANCEL also reaches onHandleIntent, where its
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is in use for SAVING is left alone, so a save under way is not marked
        // cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning())))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && ((expander.isPending()) || (expander.isRunning())))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action))
            {
                // LOADING is committed before the filename is checked, so readers see a job in
                // progress at once.
                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // The 86,400,000 ms (24-hour) default applies only when the extra is absent;
                // createLoadIntent always sets 0.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);

                if ((filename == null) || ("".equals(filename)))
                {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                // Checked after loadPlaylist because a CANCEL can arrive while it runs; any of the
                // three flags reports CANCELLED_LOADING, even if a playlist was read.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
                {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null)
                {
                    broadcastPlaylistLoaded(filename, playlist);
                }
                else
                {
                    final Intent bIntent = new Intent();
                    bIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status (STALE, NOT_FOUND or ERROR_LOADING) tells receivers why
                    // nothing was loaded.
                    bIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
                    bIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
                    broadcaster.sendBroadcast(bIntent);
                }

                return;
            }

            if ((getActionPrefix() + "action.EXPAND").equals(action))
            {
                updateStatus(PlaylistStatus.EXPANDING);

                // EXPAND works only on a playlist already set by LOAD or setCurrentPlaylist; with
                // none it fails at once.
                final Playlist unexpandedPlaylist = getCurrentPlaylist();
                if (unexpandedPlaylist == null)
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = unexpandedPlaylist.id;

                // Each id must name a string-array resource; getStringArray throws
                // Resources.NotFoundException for an id it cannot find, including the default 0.
                final int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // A null filename passes this test and is then refused by savePlaylist with
                // ERROR_SAVING.
                final boolean saveResult = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);

                Playlist expandedPlaylist = null;

                // A CANCEL that came before building starts is caught here, before any resources
                // are read.
                if (cancelled)
                {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, unexpandedPlaylist.id);
                    return;
                }
                else if (unexpandedPlaylist == null)
                {
                    expandedPlaylist = null;
                }
                else
                {
                    final Resources resources = getResources();

                    if (resources != null)
                    {
                        expander = new Playlist.PlaylistBuilder(unexpandedPlaylist.id, unexpandedPlaylist.name);
                        if (expander != null)
                        {
                            final String[] fileUrls = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The expanded playlist keeps the source, shuffle mode, repeat mode
                            // and owner class of the unexpanded one.
                            expander.source = unexpandedPlaylist.source;
                            expander.shuffleMode = unexpandedPlaylist.shuffleMode;
                            expander.repeatMode = unexpandedPlaylist.repeatMode;
                            expander.ownerClassName = unexpandedPlaylist.ownerClassName;

                            expandedPlaylist = expander.addTracks(fileUrls, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // The builder's own cancel flag catches a CANCEL that arrived during addTracks or
                // build.
                if ((expander != null) && (expander.isCancelled()))
                {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null)
                {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the broadcast, and saving runs only after both,
                    // so the status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    if (saveResult)
                    {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

                return;
            }

            if ((getActionPrefix() + "action.SAVE").equals(action))
            {
                updateStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");

                // A null current playlist or an empty filename ends in ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(playlist, filename);

                return;
            }

            if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference stay in step.
     */
    private void updateStatus(final PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(final String key, final PlaylistStatus status)
    {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (sharedPreferences == null)
        {
            return;
        }

        final SharedPreferences.Editor editor = sharedPreferences.edit();

        if (editor == null)
        {
            return;
        }

        editor.putString(key, status.name());

        // commit writes synchronously, so the new status is stored before the job moves on.
        editor.commit();
    }

    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);

        // Replaces the loader field, so a CANCEL during the save sets this loader's state rather
        // than an older one's.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null)
        {
            return;
        }

        try
        {
            // Only a save that returns normally reaches SAVED; an IOException is printed and falls
            // through to ERROR_SAVING below.
            loader.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastError(final String fileName, final String playlistId)
    {
        final Intent bIntent = new Intent();
        bIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is read from the field, so callers set the failure status before
        // calling.
        bIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
        if (fileName != null)
        {
            bIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
        }
        if (playlistId != null)
        {
            bIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(bIntent);
    }

    private void broadcastPlaylistSaved(final String fileName)
    {
        final Intent bIntent = new Intent();
        bIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
        broadcaster.sendBroadcast(bIntent);
    }

    private void broadcastPlaylistLoaded(final String fileName, final Playlist playlist)
    {
        final Intent bIntent = new Intent();
        bIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static playlist is set before sending, so receivers can read it with
        // getCurrentPlaylist.
        setCurrentPlaylist(playlist);
        bIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", fileName);
        bIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(bIntent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist)
    {
        final Intent bIntent = new Intent();
        bIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the unexpanded one as the current playlist.
        setCurrentPlaylist(playlist);
        bIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(bIntent);
    }
}
