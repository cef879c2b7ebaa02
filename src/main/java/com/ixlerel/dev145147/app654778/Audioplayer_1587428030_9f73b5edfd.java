/*
 * Shows a playlist of audio tracks in a list with transport controls, and drives playback through
 * a bound AudioService and download state through a bound AudioCacheService. onCreate either
 * builds the playlist from resource arrays or asks the playlist manager service to load or expand
 * it, and PlaylistManagerReceiver later swaps the result in and hands it to the player. Buttons,
 * row clicks and context menu entries become startService intents to the player or cache service,
 * while AudioServiceReceiver feeds state, position and now-playing text back into the title, seek
 * bar and play/pause buttons. Shuffle and repeat modes live in shared preferences and are copied
 * onto both the activity's and the service's playlist. Services are bound and receivers registered
 * in onStart and released in onStop, and once the cache service connects, CacheSyncTask reconciles
 * cache entries with the playlist in the background.
 */
package com.ixlerel.dev145147.app654778;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1587428030_9f73b5edfd extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.RowClickListener, AudioListAdapter.TrackMenuListener {

    /**
     * Item whose details are being fetched for the track info dialog. It is saved under
     * "GettingTrackInfo", and a non-null value on restore marks track info as pending in onCreate;
     * showTrackInfo, a cancelled progress dialog, a failed asset open and onDestroy clear it.
     */
    AudioItem pendingTrackItem;
    /**
     * Running details fetch started by onPrepareDialog for dialog 3; the progress dialog's cancel
     * listener and onDestroy cancel it, and showTrackInfo drops the reference once a result
     * arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * These detail strings are written by fillTrackInfo, read by onPrepareDialog for dialog 2 and
     * carried across recreation through the saved state bundle; a null or empty value hides that
     * section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view. It is read from the live view when
     * state is saved while the dialog shows, reapplied by a posted scrollTo, and set back to 0
     * whenever fresh info is displayed.
     */
    int trackInfoScrollY;
    /**
     * True from the moment dialog 2 is shown until its OK button or a cancel clears it;
     * onPrepareDialog fills the dialog only while it is true, and onCreate uses it to pick the
     * playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * URI of the most recent stream whose info fetch produced a null result; isNewHtml compares
     * against it to skip a repeat fetch, and it survives recreation under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;

    private static boolean enabled = true;

    /**
     * Resource id of the app name, -1 until onCreate resolves it; share actions use the name when
     * no track text can be built.
     */
    int appNameResId = -1;

    /**
     * Created anew on every cache service connection and cancelled in onStop, so at most the task
     * from the latest connection is referenced.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService audioCacheService;
    /**
     * Tracks whether cacheConnection is bound, so onStart binds and onStop unbinds it at most once
     * per start/stop cycle.
     */
    private boolean cacheBound;
    /**
     * Root of the info dialog layout, inflated each time dialog 2 is created; onPrepareDialog and
     * onSaveInstanceState look up its child views.
     */
    private View trackInfoView;

    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the current
     * theme matches "material".
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Each of these three receivers is non-null exactly while it is registered: onStart registers
     * only when the field is null, and onStop unregisters and clears it, so repeated starts never
     * register twice.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Refresh action found in onCreateOptionsMenu when needRefreshAction is set, otherwise null;
     * showRefreshItem and hideRefreshItem expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Last swatch color applied as the controls background by onToolbarSwatchReady.
     */
    private int toolbarColor;

    /**
     * -1 means no ringtone request is pending. pendingTrackIndex holds a track index, and
     * pendingRequestCode holds the sound type, 1 to 3.
     */
    private int pendingRequestCode = -1;
    /**
     * Every path that ends a request resets both fields together, so they are either both -1 or
     * both set in all the handlers below.
     */
    private int pendingTrackIndex = -1;

    /**
     * The activity's playlist. It is replaced by the resource-built list in onCreate, by the
     * service's queue when that is the same playlist, and by the manager's loaded or expanded
     * playlist; most handlers check it for null first.
     */
    private Playlist playlist;

    private CacheBinderState pendingLoader;

    /**
     * Taken from the binder's serviceRef when the player connects and cleared in onDestroy;
     * onServiceDisconnected resets only serviceBound, so this keeps the last reference. Most
     * commands are skipped while it is null.
     */
    private AudioService audioService;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Last text passed to setTrackTitle, kept even if the title view is missing. It is saved
     * across recreation, and comparisons against the no_track string decide whether incoming
     * now-playing text may replace it.
     */
    private String statusText;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Default tints for the control icons and texts until applyThemeColors replaces them from the
     * toolbar theme or a swatch title color; inactiveTint is used for shuffle and repeat when
     * those modes are off.
     */
    private int activeTint = 0xDFFFFFFF;
    private int inactiveTint = 0xDFFFFFFF;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * One toast reused by showToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;
    /**
     * serviceBound becomes true on connection; bindRequested is set as soon as bindService is
     * called, so onStart does not bind again while a connection is still pending, and onStop
     * unbinds when either is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * These flags gate the context menu: onCreateTrackContextMenu adds an entry only when its flag
     * is set, and onContextItemSelected checks the same flag again before acting.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    /**
     * Request to play track 0 once the service and playlist are both available; onCreate resets
     * it, and onServiceConnected or refreshPlaylistView consumes it.
     */
    private boolean pendingAutoPlay;
    private boolean showShareItem = true;
    private boolean showShareOption = true;
    /**
     * Visibility phase of the blinking current time; the blinker shows the label when it is true
     * and hides it otherwise, then flips it.
     */
    private boolean titleVisible = false;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Whether the playlist comes from the playlist manager (load, expand, save) rather than being
     * built directly from resource arrays; it is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Created during construction, so it is bound to that thread's looper; runnables posted from
     * info task callbacks run there, where dialogs may be shown.
     */
    private final Handler handler = new Handler();
    /**
     * Set when refresh progress should show but the refresh menu item does not exist yet;
     * onCreateOptionsMenu then expands the item and showRefreshItem clears the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh action in the options menu; onCreateOptionsMenu removes the item when this
     * is false.
     */
    private boolean needRefreshAction;
    private boolean retainingInstance;

    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; it takes
     * precedence over pendingAutoPlay and is reset to -1 once consumed.
     */
    private int autoPlayTrack = -1;

    /**
     * Player connection: on connect it reconciles the activity's playlist with the service queue
     * and then runs any requested autoplay.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The binder exposes the service through serviceRef; a cleared reference yields null
            // here, and the checks below then skip the playlist hand-over.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Controls are refreshed before anything else so the seek bar, times and title reflect
            // the service as soon as it is known.
            updateControls();
            // onStop stops the blink, so a service still paused on this playlist restarts it here
            // after the activity comes back.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }
            // When the service already holds this playlist, the activity adopts the service's copy
            // and its adapter switches to it, so the list shows the service's current track and
            // order. When the service has no queue or an empty one, it receives the activity's
            // playlist instead. A non-empty queue for a different playlist is left untouched.
            if (playlist != null && audioService != null) {
                Playlist serviceQueue = audioService.getPlaylist();
                if (serviceQueue != null && serviceQueue.size() != 0) {
                    if (playlist.isSamePlaylist(serviceQueue)) {
                        playlist = serviceQueue;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceQueue);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }

                // A track index from the launching intent wins over the plain autoplay request;
                // each request is cleared after use so a later reconnection does not start
                // playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            // The indicators are refreshed after the connection because getShuffleMode and
            // getRepeatMode can fall back to the service's modes when no preferences exist.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

    };

    /**
     * Cache connection: on connect it selects the shared cache file, merges this activity's own
     * cache file into it, and starts a CacheSyncTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // The sync task is started only after these two calls, so it reads the cache state
            // they leave behind.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteFile("Audioplayer_1587428030_9f73b5edfd_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587428030_9f73b5edfd.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingLoader = null;
        }

    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the controls and list, restores track info and status from the saved bundle, reads
     * the autoplay index from the intent, and then obtains the playlist either from the manager or
     * from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587428030_9f73b5edfd_activity_title);

        // The controls are inflated from a stub. With NO_ID as the inflated id, the inflated root
        // keeps the id from its own layout instead of taking one from the stub.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles
        // their visibility later; every control button routes to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The list view is required by the layout; many handlers call recyclerView.getAdapter()
        // without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppIdentity.getNameResId(this);
        }

        // Track info counts as pending when the dialog was showing or a details fetch was under
        // way at save time; either case makes the playlist load use a max age of 0.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved status text is shown again at once so the title does not flash the no_track
            // text before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        // Only AutoPlayTrack affects behavior here; the notification flag is read but its value is
        // not kept.
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        // While the manager is not already loading or expanding, expandability is decided from the
        // track type and file arrays. An expandable playlist is loaded from the saved JSON through
        // the manager with a max age of 86400000 ms, one day, or 0 while track info is pending;
        // otherwise it is built synchronously.
        if (!Audioplayer_1587428030_9f73b5edfd_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1587428030_9f73b5edfd_track_types, R.array.Audioplayer_1587428030_9f73b5edfd_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // reload the saved playlist unless track info is being shown again
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Builds the playlist directly from the track file, title, description and type
                // arrays, tagged with a fixed playlist id and owner class, and with the shuffle
                // and repeat modes from preferences.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.playlistId = "Audioplayer_1587428030_9f73b5edfd/playlist_2";
                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this,
                        R.array.Audioplayer_1587428030_9f73b5edfd_track_files, R.array.Audioplayer_1587428030_9f73b5edfd_track_titles,
                        R.array.Audioplayer_1587428030_9f73b5edfd_track_descriptions, R.array.Audioplayer_1587428030_9f73b5edfd_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();

                playlist = resourceBuilder.build();

                refreshPlaylistView();
            }
        } else {
            // The manager is still busy from an earlier instance. A fresh start computes
            // expandability again, while a recreated instance keeps the restored flags, and an
            // ongoing expansion shows progress on the refresh item; the result arrives through
            // PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1587428030_9f73b5edfd_track_types, R.array.Audioplayer_1587428030_9f73b5edfd_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1587428030_9f73b5edfd_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 tells applyThemeColors to derive the tints from the toolbar theme instead of a given
        // color.
        applyThemeColors(-1);
    }

    /**
     * Asks the playlist manager service to load this activity's saved JSON playlist, passing
     * maxAge in milliseconds; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1587428030_9f73b5edfd_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587428030_9f73b5edfd_playlist.json");
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The keys written here must match those read in onCreate, including "LastBad7Html"; the
     * scroll offset is stored only while the info dialog is showing, so a restore otherwise reads
     * the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists the list position, player state and current index on every pause, so
        // restoreScrollPosition finds them after a restart.
        saveScrollPosition();

        retainingInstance = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is refreshed from preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds the player with a START intent and player type 0. BIND_AUTO_CREATE creates the
        // service if needed, and onServiceConnected completes the setup asynchronously.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev145147.app654778.audio.action.START",
                    null, this, AudioService.class);

            intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound the same way; its connection callback starts cache
        // reconciliation.
        if (!cacheBound) {
            bindService(new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // register broadcast receivers
        if (audioServiceReceiver == null) {
            // Player broadcasts are received through LocalBroadcastManager, so only broadcasts
            // sent in this process through that manager reach the receiver.
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        // The playlist manager reports load, save, expand and error outcomes on these actions;
        // PlaylistManagerReceiver reacts to all of them except SAVED.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction(
                    "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                    "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                    "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                    "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // Brings controls up to date even before the service connects; without a service they show
        // the stopped, no-track state.
        updateControls();
    }

    /**
     * Releases everything taken in onStart: saves an expandable playlist unless the manager is
     * already saving or expanding, cancels cache sync, unbinds both services, unregisters
     * receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1587428030_9f73b5edfd_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind that has not connected yet, since bindRequested alone is
        // enough to call unbindService.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // onServiceConnected starts the blink again if the service is still paused.
        stopTitleBlink();
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // free controls explicitly
        trackTitleView = null;
        // updateControls and the Stopped branch look the seek bar up again; while it is null,
        // position broadcasts and progressUpdater leave the bar alone.
        seekBar = null;

        // Collapses the refresh progress; if an expansion is still running, onCreate or onRestart
        // shows it again on return.
        hideRefreshItem();
    }

    /**
     * Cancels a running details fetch before the activity goes away and drops the service
     * reference.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The playlist travels to the manager through its static current-playlist slot, which is
     * filled before the SAVE intent starts the service.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587428030_9f73b5edfd_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587428030_9f73b5edfd_playlist.json");
        Audioplayer_1587428030_9f73b5edfd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // Player commands are issued with startService(Intent)
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Dispatches on the clicked view's id; a command that needs the service does nothing while
        // the service is not connected.
        int id = view.getId();

        // Play hands the activity's playlist to the service and starts the current index, or index
        // 0 without a playlist; player type 0 matches the bind intent.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                // analytics
                analyticsEventName();
                getActivityTitleForAnalytics();
                return;
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
                return;
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
                return;
            }
        } else if (id == R.id.prev) {
            // When the service is playing this playlist, previous and next go to the service;
            // otherwise only the local selection moves and the list is redrawn, and without a
            // playlist a toast reports the error.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE and announces the new
            // state in a toast.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, so three
            // taps from OFF return to OFF.
            Playlist.RepeatMode nextMode;
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    nextMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(nextMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    nextMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(nextMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    nextMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(nextMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the options menu: the share item is forced into the toolbar with its own icon or
     * removed, and the refresh item is kept only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareOption) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A refresh requested before the menu existed is shown now that the item is available.
            if (startProgressWhenReady) {
                showRefreshItem();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the radio entries of the shuffle and repeat submenus so they match the modes
     * currently in effect each time the menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode current = getShuffleMode();
                MenuItem item = null;
                if (current == Playlist.ShuffleMode.SEQUENTIAL) {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode currentMode = getRepeatMode();
                MenuItem targetItem = null;
                switch (currentMode) {
                    case ONE_TRACK:
                        targetItem = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        targetItem = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    case OFF:
                    default:
                        targetItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (targetItem != null) {
                    targetItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50: returned from the "modify system settings" screen
        if (requestCode == 50) {
            // After the user returns from the settings screen, a stored ringtone request is
            // replayed when writing is now allowed and dropped otherwise.
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestRingtoneSetting(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request codes 1, 2 and 3 come from requestRingtoneSetting and map to ringtone,
                // notification and alarm. Here pendingTrackIndex holds the track index, as
                // requestRingtoneSetting stored it. The sound is set only when the first result is
                // a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending request state is cleared after every permission result, including request codes
        // passed on to the superclass.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Shuffle entries return false after acting so the superclass also sees the selection. The
     * repeat entries count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // No current-track navigation exists on this screen; the entry only shows a
                // message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.shuffle_mode_off: {
                handled = false;

                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            }
            break;

            case R.id.shuffle_mode_on: {
                handled = false;

                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            }
            break;

            case R.id.repeat_mode_single:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.refresh:
                handled = true;
                // The scroll position is saved before expanding, so the refreshed list restores
                // the same position.
                saveScrollPosition();
                expandPlaylist();
                // analytics
                analyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;

            case R.id.share: {
                handled = true;
                String shareText = "";
                // Share text is built from the service when it has a prepared track: "listening
                // to" plus the now-playing text, unless that text is empty or the no_track string,
                // followed by the item's URI for a remote item. Without a prepared track, the
                // playlist's current item is described instead, and an empty result falls back to
                // the app name.
                if ((audioService != null) && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem song = audioService.getCurrentItem();
                    if (song != null && song.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += song.uri;
                    }
                } else {
                    if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                        shareText = describeTrack(playlist.getCurrentItem());
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
            }
            break;

            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The menu item's id carries the track position and its group id the action: 1 to 3 set a
     * sound, 4 shares, 6 shows info, 11 to 13 and 19 manage the cache, 14 and 15 play, 16 pauses,
     * 17 stops and 18 rewinds. An id of -1 carries no position and goes straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                // Sound types 1, 2 and 3 proceed directly when system settings may be written, and
                // otherwise ask the user to allow it first; the type and position are remembered
                // for the return trip.
                if (showRingtoneItem) {
                    if (canWriteSettings()) {
                        requestRingtoneSetting(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                return true;
            case 2:
                if (showNotificationItem) {
                    if (canWriteSettings()) {
                        requestRingtoneSetting(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                return true;
            case 3:
                if (showAlarmItem) {
                    if (canWriteSettings()) {
                        requestRingtoneSetting(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                return true;
            case 4: {
                if (showShareItem) {
                    String shareText;
                    Intent shareIntent = null;

                    if (playlist != null) {
                        // Shares a description of the selected track; a track with neither title
                        // nor URI is shared as the app name.
                        AudioItem targetItem = playlist.getItem(position);
                        if (targetItem != null) {
                            shareText = describeTrack(targetItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            }
            case 6: {
                if (playlist != null) {
                    AudioItem targetItem = playlist.getItem(position);
                    if (targetItem != null) {
                        // The item is stored before the progress dialog opens because
                        // onPrepareDialog for dialog 3 reads it to start the fetch.
                        pendingTrackItem = targetItem;
                        //noinspection deprecation
                        showDialog(3);
                    }
                }
                return true;
            }
            case 11: {
                if (playlist != null) {
                    AudioItem targetItem = playlist.getItem(position);
                    // Download-and-play applies only to cacheable items that are not live streams.
                    if ((targetItem != null) && targetItem.isCacheable() && !targetItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from IdGenerator. With
                        // flags 0, a PendingIntent whose request code and intent match an existing
                        // one is reused with its old extras, because extras are not compared. A
                        // shared code would therefore carry an earlier track index.
                        int requestCode = IdGenerator.next();
                        // The play intent identifies the track by index and the playlist by id and
                        // manager prefix, adds the title when present, and carries a pending
                        // intent that loads this activity's saved playlist file.
                        Playlist currentPlaylist = playlist;
                        String trackTitle = targetItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev145147.app654778.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1587428030_9f73b5edfd_PlaylistManager.getNamePrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TITLE",
                                    trackTitle);
                        }
                        Intent loadIntent = Audioplayer_1587428030_9f73b5edfd_PlaylistManager.newLoadIntent(this,
                                "Audioplayer_1587428030_9f73b5edfd_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent resultPendingIntent =
                                PendingIntent.getService(this, requestCode, playIntent, 0);
                        // When the cache service is bound, the download is queued through it;
                        // otherwise an intent carrying the same URI, autoplay flag and pending
                        // play intent starts the service.
                        if (resultPendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(targetItem.uri, false,
                                        true, resultPendingIntent);
                            } else {
                                Intent enqueueDownload = new Intent(
                                        "com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                enqueueDownload.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI",
                                        targetItem.uri);
                                enqueueDownload.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY",
                                        true);
                                enqueueDownload.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT",
                                        resultPendingIntent);
                                startService(enqueueDownload);
                            }
                            // analytics
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            }
            case 12: {
                if (playlist != null) {
                    AudioItem targetItem = playlist.getItem(position);
                    // Downloads without autoplay, under the same cacheable and not-live test as
                    // above, through the bound service or a DOWNLOAD intent.
                    if ((targetItem != null) && targetItem.isCacheable() && !targetItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(targetItem.uri);
                        } else {
                            Intent markCacheFile = new Intent(
                                    "com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            markCacheFile.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", targetItem.uri);
                            markCacheFile.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                            startService(markCacheFile);
                        }
                    }
                }
                return true;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it the selection is ignored.
                if (playlist != null && audioCacheService != null) {
                    AudioItem targetItem = playlist.getItem(position);
                    if (targetItem != null) {
                        audioCacheService.cancelDownload(targetItem.uri);
                    }
                }
                return true;
            }
            case 14:
            case 15:
                playTrack(position);
                // analytics
                analyticsEventName();
                getActivityTitleForAnalytics();
                return true;
            case 16: {
                // Pause and stop act only when the selected position is the current track of the
                // playlist the service is playing, so a menu on another row has no effect.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                return true;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                return true;
            }
            case 18: {
                // Rewind seeks the service to 0 when the row is the current track of the service's
                // playlist, and in every case where the cache service is bound it also stores
                // progress 0 for the track's URI; the list is redrawn only when something changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        // rewind the current track and clear its stored progress
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            }
            case 19:
                if (playlist != null) {
                    AudioItem targetItem = playlist.getItem(position);
                    if (targetItem != null) {
                        // Deletes the cached file for the track, through the bound service or a
                        // DELETE intent carrying the URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(targetItem.uri);
                        } else {
                            Intent unmarkCacheFile = new Intent(
                                    "com.ixlerel.dev145147.app654778.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            unmarkCacheFile.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", targetItem.uri);
                            startService(unmarkCacheFile);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Computes the active tint from the toolbar theme's primary text color when given -1, or uses
     * the given color, then derives the inactive tint from the theme's secondary text color. When
     * the theme attribute resolves to 0, the active tint keeps its previous value and the inactive
     * tint equals it. Shuffle and repeat start with the inactive tint; everything else gets the
     * active one.
     */
    private void applyThemeColors(int toolbarAccentColor) {
        if (toolbarAccentColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this,
                    R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                activeTint = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            activeTint = toolbarAccentColor;
        }
        inactiveTint = activeTint;
        int toolbarTheme = ThemeUtils.resolveResourceId(this,
                R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeTint);
        }

        ImageView playButtonIcon = (ImageView) findViewById(R.id.play);
        if (playButtonIcon != null) {
            playButtonIcon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButtonIcon = (ImageView) findViewById(R.id.pause);
        if (pauseButtonIcon != null) {
            pauseButtonIcon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        TextView titleTextView = (TextView) findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(activeTint);
        }

        TextView currentTextView = (TextView) findViewById(R.id.time_current);
        if (currentTextView != null) {
            currentTextView.setTextColor(activeTint);
        }

        ImageView prevButtonIcon = (ImageView) findViewById(R.id.prev);
        if (prevButtonIcon != null) {
            prevButtonIcon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextButtonIcon = (ImageView) findViewById(R.id.next);
        if (nextButtonIcon != null) {
            nextButtonIcon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTextView = (TextView) findViewById(R.id.time_total);
        if (totalTextView != null) {
            totalTextView.setTextColor(activeTint);
        }
    }

    /**
     * A swatch color of -1 leaves the controls background unchanged; the title color is passed on,
     * so -1 there also means deriving from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(titleColor);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again once the superclass signals a delayed ad load.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587428030_9f73b5edfd_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the theme checker matches "material".
        return themeChecker.matches(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Dialog 3 is an indeterminate progress dialog whose cancel stops the fetch and discards the
     * dialog; dialog 2 shows track info built around trackInfoView. Cancelling the progress dialog
     * does nothing once the task reference is already cleared.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackItem = null;
                                    removeDialog(3);
                                }
                            }
                        });
            }
            break;
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent, since the dialog supplies the container.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Both OK and cancel clear showingTrackInfo, so a later recreation
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills dialog 2 from the track info fields, or starts the details fetch for dialog 3. Each
     * info section (heading, divider line and text) is shown when its value is non-empty and
     * hidden as a whole otherwise.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                String text;
                TextView textView;
                View heading;
                View splitter;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing or empty title shows the track_has_no_title text instead.
                    text = getString(R.string.track_has_no_title);
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text = trackInfoTitle;
                    }
                    textView.setText(text);
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                splitter = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                splitter = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                splitter = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                splitter = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                splitter = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll offset is applied in a posted runnable so it runs after the
                        // dialog has laid out its content; scrolling earlier would be clamped
                        // against an empty layout.
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (splitter != null) {
                        splitter.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Chooses the fetch by item kind: live streams use StreamInfoTask unless their URI is
            // the last one that failed, assets are opened as file descriptors for AssetInfoTask,
            // and everything else goes to RemoteInfoTask by URI. Each branch stores its task so
            // cancelling the progress dialog can stop it.
            final AudioItem currentItem = pendingTrackItem;
            if (currentItem != null) {
                if (currentItem.type.isLiveStream()) {
                    // skip a stream whose metadata page already failed
                    if (isNewHtml(currentItem.uri)) {
                        pendingTrackItem = currentItem;
                        StreamInfoTask.PlaybackListener callback = new StreamInfoTask.PlaybackListener() {
                            @Override
                            public void onStreamInfo(StreamInfo result) {
                                // A null result marks this stream URI as failed. The next request
                                // for the same stream skips the fetch and shows the track at once
                                // with StreamInfo.empty(). Only the most recent failure is
                                // remembered.
                                if (result == null) {
                                    lastBadHtml = currentItem.uri;
                                }
                                showTrackInfo(currentItem, result);
                            }

                            @Override
                            public void onStatus(String uri, int code) {
                                // The null result that follows is handled above.
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(currentItem.uri);
                        return;
                    }
                    // A stream that failed last time, or one with a null URI, shows its title and
                    // description right away without another fetch.
                    showTrackInfo(currentItem, StreamInfo.empty());
                    return;
                }
                pendingTrackItem = currentItem;
                InfoCallback callback = new TrackDetailsCallback(this, currentItem);
                if (currentItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    this.trackInfoTask = assetTask;
                    try {
                        String fileName = currentItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets inside a folder are opened as folder/file: folder "audio" with
                        // uri "intro.mp3" gives "audio/intro.mp3". A null or empty folder, or a
                        // playlist still loading after a turn, uses the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(getAssets().openFd(path));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    fillTrackInfo(currentItem, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask urlTask = new RemoteInfoTask(callback);
                this.trackInfoTask = urlTask;
                urlTask.execute(currentItem.uri);
                return;
            }
            // With no item to fetch, the progress dialog is discarded right after it appears.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * True only for a non-null URI that differs from the last failed stream. For example, after
     * "a" fails, isNewHtml("a") is false and isNewHtml("b") is true.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Clears the fetch state at once, then posts the dialog switch to the handler: the progress
     * dialog is removed, the info fields are filled, the scroll offset is reset to 0 and dialog 2
     * is shown.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo result) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void fillTrackInfo(AudioItem item, StreamInfo result) {
        String shoutcastText;
        // A result identical to StreamInfo.empty() is treated like null. In that case only the
        // item title is shown and the stream section stays hidden.
        if (result != null && result != StreamInfo.empty()) {
            final String newline = System.getProperty("line.separator");
            // The song title goes below the track title after a blank line. For example, "Track
            // A" with song "Song B" gives "Track A", an empty line, then "Song B".
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + newline + newline + result.getSongTitle() : item.title;
            // The stream section lists, one per line, online or offline status (online when status
            // is non-zero), current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            StringBuilder sb = new StringBuilder();
            sb.append(getString(result.status != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline));
            sb.append(newline);
            sb.append(getString(R.string.metadata_current_listeners,
                    result.currentListeners, result.uniqueListeners));
            sb.append(newline);
            sb.append(getString(R.string.metadata_peak_listeners,
                    result.peakListeners));
            sb.append(newline);
            sb.append(getString(R.string.metadata_max_listeners,
                    result.maxListeners));
            sb.append(newline);
            sb.append(getString(R.string.metadata_bitrate,
                    result.bitrate));
            shoutcastText = sb.toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        // Artist, album and year are always set empty here, so those sections stay hidden; the
        // description always comes from the item.
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * When returning to an expandable playlist, the ad loader is reset and the manager's last
     * status decides the next step: EXPANDED starts a new expansion, SAVED reloads the saved file
     * with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1587428030_9f73b5edfd_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * True only when the cache service is bound, the file name is non-empty and the service's path
     * for it exists on disk.
     */
    private boolean isCachedFilePresent(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Runs in the background and reconciles each playlist entry's cache record with storage and
     * the player: it drops stale marks, marks downloaded files that are present, resumes queued
     * downloads and copies the live playing state onto the current track. It reads the activity's
     * fields directly and reports whether any record changed.
     */
    final class CacheSyncTask extends AsyncTask<Boolean, Boolean, Boolean> {

        Audioplayer_1587428030_9f73b5edfd activity;

        @Override
        protected Boolean doInBackground(Boolean[] values) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CacheSettings.isStorageAvailable();
                boolean downloadAfterRestore = CacheSettings.isAutoDownloadEnabled();
                // With a connected service, stale playing states are repaired and the current
                // track's state is set; without one, only the mark and downloaded-file checks run.
                if (activity.audioService != null) {
                    boolean playing = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays a different playlist, AudioItem.empty() is compared
                    // against each item in place of the service's current item.
                    AudioItem currentMedia = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = activity.playlist.size();
                    changed = false;
                    // The loop also stops when the task is cancelled, which onStop does.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean current = item.isSameAs(currentMedia);

                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A marked entry keeps its mark only while storage is available
                                // and its file exists. An unmarked DOWNLOADED entry becomes
                                // marked under the same test; otherwise it falls back to NONE.
                                if (cacheItem.marked) {
                                    if (!(storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setMarked(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setMarked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download enabled, a QUEUED entry restarts its download
                                // if the item is cacheable and not a live stream. Otherwise, a
                                // PLAYING or STREAMING record on a track that is not the service's
                                // current one is reset to STOPPED.
                                if (downloadAfterRestore && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) && (!playing || !current)) {
                                    // stale status after an abnormal exit
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track on this playlist gets STREAMING or
                            // PLAYING while playing, depending on isStreaming, or PAUSED while
                            // paused; a stopped player leaves its record unchanged.
                            if (playing && current) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int itemCount = activity.playlist.size();
                    changed = false;
                    // The same reconciliation without a player. For example, a marked entry whose
                    // file is present is skipped, a marked entry whose file is gone is unmarked,
                    // an unmarked entry not in DOWNLOADED state is skipped, and every other
                    // downloaded entry changes and sets changed.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.marked) {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setMarked(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setMarked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        /**
         * Runs on the main thread and redraws the list only when the task was not cancelled and
         * reported a change.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Updates the controls from player broadcasts, but only while the service is playing this
     * activity's playlist; every broadcast is dropped otherwise.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the name of a PlaybackState constant; valueOf throws
                // for null or any other text.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the new now-playing text, switches to the pause button,
                    // stops the blink and resets the seek bar and current time to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Stopped resets position and buttons. The title is blanked only when the
                    // status text is set and differs from no_track; for example "Song A" becomes
                    // "", while a null status or the no_track text stays as it is.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        String trackTitle = getString(R.string.no_track);
                        if (statusText != null && !statusText.equals(trackTitle)) {
                            trackTitle = "";
                            setTrackTitle(trackTitle);
                        }
                        break;
                    case Playing:
                        // updateControls also restarts the one-second progress updater, since the
                        // service is now playing.
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so rows can show the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev145147.app654778.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev145147.app654778.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra(
                        "com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }

    }

    /**
     * Checks whether the audio service is playing this activity's playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Expands the refresh item's action view as a progress indicator, or remembers the request
     * when the menu does not exist yet.
     */
    private void showRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the progress and drops any deferred request.
     */
    private void hideRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Positive and negative buttons share one listener, which tells them apart by the button
     * constant; the cancel listener covers back presses and outside touches.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Remembers the request, then offers to open the system screen for modifying settings; the
     * result returns to onActivityResult with code 50, and declining or cancelling forgets the
     * request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev145147.app654778"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }

                });
    }

    /**
     * Sets the sound only after the storage write permission is granted. Without it, the request
     * code 1 to 3 doubles as the permission request code, after a rationale dialog when the system
     * asks for one, so onRequestPermissionsResult can tell the sound type apart. With the
     * permission, the sound is set at once and the pending state cleared.
     */
    private void requestRingtoneSetting(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1587428030_9f73b5edfd.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }

                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the index is valid and has
     * an item, the item is not a live stream, and a ringtone only on a device with telephony. Each
     * failure shows a toast; on success SetRingtoneService receives the item, the playlist folder
     * and the type.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // a ringtone needs a device with telephony
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent setRingtone = new Intent(this, SetRingtoneService.class);
                    setRingtone.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_ITEM",
                            item);
                    setRingtone.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    setRingtone.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(setRingtone);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the ringtone, notification and alarm types have names; any other type throws
     * IllegalArgumentException, and setRingtone is called only with those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int nameId;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    nameId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    nameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        } else {
            nameId = R.string.alarm_sound;
        }
        return getString(nameId);
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Refreshes the seek bar, times, title and buttons from the service. Without a service playing
     * this playlist, everything is reset to the stopped, no-track state. Otherwise the bar's
     * maximum becomes the duration, a position or duration of -1 shows 0:00, the progress updater
     * is scheduled while playing, and a seek listener is installed.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        if (audioService == null || !isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTitleBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());
            // The title is replaced by the service's now-playing text only when no title view is
            // cached, no status is set, or the status is the no_track text, so other texts such as
            // errors stay in place.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int seekPosition = audioService.getCurrentPosition();
            String seekText;
            if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                seekText = TimeFormatter.format(seekPosition);
            } else {
                seekBar.setProgress(0);
                seekText = "0:00";
            }
            setCurrentTime(seekText);
            int totalDuration = audioService.getDuration();
            setTotalTime(totalDuration != -1 ? TimeFormatter.format(totalDuration) : "0:00");
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }

        // Only drags by the user seek, and only when the service plays this playlist; the current
        // time label follows the drag whenever a service is connected.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }
            }

        });

        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Negative indexes are ignored; a valid row starts that track.
     */
    @Override
    public void onRowClick(int itemIndex) {
        if (itemIndex < 0) {
            return;
        }
        playTrack(itemIndex);

        // analytics
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the row position and its group id the action that
     * onContextItemSelected dispatches on. The info entry is added only when the row has an item,
     * and the ringtone entry only on devices with telephony.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu contextMenu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedTrack = playlist.getItem(position);
            if (selectedTrack != null) {
                contextMenu.setHeaderTitle(selectedTrack.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneItem && hasTelephony()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationItem) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmItem) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareItem) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Selects the track in the playlist, then plays it through the service when the adapter has an
     * item at that index and the service is connected. If the service is not bound yet, it is
     * bound with the same intent and onServiceConnected refreshes the controls; otherwise they are
     * refreshed here.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem selectedTrack = null;
        if (adapter != null) {
            selectedTrack = (AudioItem) adapter.getItem(trackIndex);
        }

        if (selectedTrack != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            trackTitleView = null; // force to reread actual track title
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    /**
     * The pause button shows, and play hides, only when playback is reported and the service is
     * playing this playlist; in all other cases play shows and pause hides.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean enabled = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (enabled) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (enabled) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The time views are looked up once and cached; without the view in the layout, the text is
     * dropped.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the saved state and later
     * comparisons still see the latest title.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Does nothing until setCurrentTime has cached the time view; stopping also makes the label
     * visible again in case a tick hid it.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // blinks the current time while playback is paused
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the label's visibility, visible then invisible and so on, while
            // paused.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Updates the seek bar and current time once a second while playing.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // Reschedules itself every 1000 ms only while the service reports playing, so the
            // chain ends on pause or stop and updateControls starts it again.
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    String seekText;
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        seekText = TimeFormatter.format(seekPosition);
                        setCurrentTime(seekText);
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Re-run only if player is playing
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }

    };

    /**
     * SEQUENTIAL and any other mode show the plain shuffle icon in the inactive tint; SHUFFLE
     * keeps the current icon and switches to the active tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF shows the repeat icon inactive, ONE_TRACK the repeat-one icon active, and ALL_TRACKS the
     * repeat icon active.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(
                            this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the shuffle mode to the activity and service playlists, updates the indicator,
     * stores the mode and shows the given message, if any.
     *
     * @param mode      shuffle mode
     * @param message message to show, or {@code null}
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // The activity playlist is reshuffled each time SHUFFLE is set, even if it was already
        // shuffling.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceQueue = audioService != null ? audioService.getPlaylist() : null;
        if (serviceQueue != null) {
            serviceQueue.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service queue is shuffled on its own only when there is no activity playlist
                // or hasSameOrder reports a different order from it.
                if (playlist == null || !serviceQueue.hasSameOrder(playlist)) {
                    serviceQueue.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getShuffleMode reads the new mode immediately
                // afterwards.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Whenever getPrefs returns preferences, loadShuffleMode gives the stored name or SEQUENTIAL,
     * so the playlist and service fallbacks apply only without preferences.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The stored name must match a RepeatMode constant, since valueOf throws otherwise; a missing
     * key gives OFF.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF
                    .name()));
        }
        return mode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Applies the repeat mode to the service and the activity playlist, updates the indicator,
     * stores the mode and shows the message if it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Modes are stored in a named preferences file, separate from the activity-private preferences
     * used for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev145147.app654778.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the first fully visible row saved by saveScrollPosition, or to row 0 when nothing
     * was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisiblePos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisiblePos);
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // NO_POSITION, for example with an empty list, is stored as row 0.
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition == RecyclerView.NO_POSITION) {
                firstPosition = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstPosition);
                    if (playlist != null) {
                        // Player state and current index are stored together with the position in
                        // the activity-private preferences.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Before Android 6.0 writing system settings needs no runtime grant, so it is always allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing telephony manager counts as telephony present; only PHONE_TYPE_NONE rules it out.
     */
    private boolean hasTelephony() {
        TelephonyManager deviceManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return deviceManager == null || deviceManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Registered for the ringtone-set and ringtone-error actions; neither changes anything in the
     * activity.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Builds share text: the title, with album, artist and year in parentheses when present,
     * followed by the URI for remote items. For example, title "Intro", album "Live", artist
     * "Band" gives "Intro (Live, Band)". A track without a title uses its URI alone.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {

                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    String details = title + " (";
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasArtist) {
                        details += artist;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }

                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }

        // A non-empty text is wrapped in the listening_to string. An empty one, for a null item or
        // one with neither title nor URI, stays empty, so that the callers use the app name.
        text = text.length() > 0 ? getString(R.string.listening_to, text) : "";
        return text;
    }

    /**
     * Hands the manager an empty playlist template with the fixed id, current modes and owner
     * class, then asks it to expand the resource arrays into that playlist and save it to the JSON
     * file. The refresh progress shows until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast
     * hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587428030_9f73b5edfd_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.playlistId = "Audioplayer_1587428030_9f73b5edfd/playlist_2";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1587428030_9f73b5edfd_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1587428030_9f73b5edfd_track_files);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1587428030_9f73b5edfd_track_titles);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1587428030_9f73b5edfd_track_descriptions);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1587428030_9f73b5edfd_track_types);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME",
                "Audioplayer_1587428030_9f73b5edfd_playlist.json");
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshItem();
    }

    /**
     * Creates the list adapter on first use or gives the existing one the new playlist, restores
     * the scroll position, then runs any pending autoplay. The condition reads stopped, or paused
     * on a different playlist, so a service paused on this same playlist is never restarted. For
     * example, a service paused on another playlist with autoPlayTrack 2 plays track 2.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1587428030_9f73b5edfd));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            } else {
                return;
            }
            pendingAutoPlay = false;
        }

    }

    // hands a freshly loaded playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist serviceQueue = audioService.getPlaylist();
            if (serviceQueue != null) {
                Playlist.prepare();
                // The check below runs only when the service queue does not equal the activity
                // playlist. A queue for a different playlist makes the method return before
                // setPlaylist, leaving the service untouched.
                if (!serviceQueue.equals(playlist)) {
                    if (!serviceQueue.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Finds the service's current track in the loaded playlist: the service
                    // queue's current index is kept when its item still matches the playing item,
                    // otherwise the playing item is searched by identity and then by URI. If
                    // nothing is found, the loaded playlist keeps its own current index.
                    int nowPlaying = serviceQueue.getCurrentIndex();
                    if (nowPlaying == -1 || !AudioItem.areSame(serviceQueue.getItem(nowPlaying),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            nowPlaying = loadedPlaylist.indexOf(item);
                            if (nowPlaying == -1) {
                                nowPlaying = loadedPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            nowPlaying = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(nowPlaying)) {
                        loadedPlaylist.setCurrentIndex(nowPlaying);
                    }
                }
                // The loaded playlist records the service's playback state before it replaces the
                // service queue.
                loadedPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Reacts to playlist manager outcomes: LOADED and EXPANDED adopt the manager's playlist,
     * NOT_LOADED falls back to expanding the resources, and an ERROR with status ERROR_EXPANDING
     * hides the refresh progress. SAVED broadcasts are ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the swap: playing is false without a service or when the service
                // holds a different playlist, and true when the service holds this playlist or
                // none at all.
                boolean playing = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    playing = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1587428030_9f73b5edfd_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // Modes from preferences override whatever the loaded playlist carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The freshly loaded playlist is saved straight back through the manager.
                    savePlaylist();

                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateControls();

                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean playing = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    playing = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1587428030_9f73b5edfd_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Hidden even when the manager returned no playlist, so the progress never stays
                // expanded after an expansion finishes.
                hideRefreshItem();
            } else if (!"com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra(
                        "com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // has an effect here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Returns "audio_event", built by lowercasing "Audio" and appending "_event".
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

}
