/*
 * Runs one audio player screen: a RecyclerView list of tracks, a bar of play, pause, previous,
 * next, shuffle and repeat controls, a seek bar, and a per-track context menu. Playback runs in
 * AudioService and download state in AudioCacheService; the activity binds to both in onStart and
 * unbinds in onStop, and local broadcasts from those services and from the playlist manager drive
 * the UI between those calls. A fixed playlist is built straight from resource arrays. An
 * expandable one goes through the playlist manager service, which loads or expands it and hands
 * the result back through its static current playlist. Shuffle and repeat modes are stored in a
 * SharedPreferences file and read from there first. Permission dialogs, the system write-settings
 * screen and the track-info dialogs carry their progress in fields, which are reset on every exit
 * path.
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

/**
 * Serves as its own click listener for the control bar and as the row-click and track-menu
 * listener of the AudioListAdapter it creates in refreshPlaylistView, so list taps arrive in
 * onRowClick and long-press menus in onCreateTrackContextMenu.
 */
public class Audioplayer_1587428643_15c41419ba extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.RowClickListener, AudioListAdapter.TrackMenuListener {
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission.
     * onActivityResult matches on it, and the value 50 stays clear of the permission codes 1 to 3
     * that share the same request paths.
     */
    private static final int SYSTEM_RINGTONE_REQUEST_CODE = 50;
    /**
     * Each of the three PERMISSION_ values serves as pendingPermissionType, as the request code
     * handed to requestPermissions and as a case in onRequestPermissionsResult, where it is mapped
     * back to a RingtoneManager type.
     */
    private static final int PERMISSION_RINGTONE = 1;
    private static final int PERMISSION_NOTIFICATION = 2;
    private static final int PERMISSION_ALARM = 3;

    /**
     * Ids for the managed dialogs shown with showDialog. onCreateDialog builds each one, and
     * onPrepareDialog fills the details dialog or, for the progress dialog, starts the track-info
     * fetch.
     */
    static final int DETAILS_DIALOG_ID = 2;
    static final int PROGRESS_DIALOG_ID = 3;

    /**
     * The inflated body of the details dialog. It is replaced each time onCreateDialog builds that
     * dialog, filled in onPrepareDialog, and read in onSaveInstanceState for the scroll offset.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold what the details dialog shows. They are written by
     * showTrackInfoDialog or the InfoCallback, saved in onSaveInstanceState and read back in
     * onCreate, so a recreated dialog can be refilled without fetching again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose details are being fetched. Context-menu group 6 sets it before showing the
     * progress dialog, and it is cleared when a fetch ends, is cancelled, or the activity is
     * destroyed. It is saved as a Parcelable so a fetch in progress can be noticed after
     * recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * The running info task, if any. The progress dialog's cancel listener and onDestroy cancel it
     * through this field.
     */
    TrackInfoTask infoTask;
    /**
     * A stream URI whose status page came back as a bad reply or not found.
     * isDifferentFromLastHtml compares against it, so the same URI is not fetched again and gets
     * the dialog with empty stream data instead. The field is volatile so a write made on another
     * thread is seen by later reads.
     */
    volatile String lastBadHtml;
    /**
     * True while the details dialog is open. The dialog's OK button and cancel listener set it
     * back to false. It is saved across recreation, and in onCreate it makes the playlist load use
     * a maximum age of 0.
     */
    boolean showingTrackInfo;

    private static boolean sFirstLaunch = true;

    /**
     * Carry a ringtone, notification or alarm request across the permission dialog, the settings
     * screen and the permission callback. -1 in either field means nothing is pending, and each
     * path that finishes or abandons the request sets both back to -1.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    /**
     * One ThemeChecker shared by all instances. Its only use here is isParentReachable.
     */
    private static AndromoActivity.ThemeChecker sThemeHelper = new AndromoActivity.ThemeChecker();

    /**
     * Returns "audio_event", the lower-case form of "Audio" followed by "_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * Set when the binding connects and cleared in onDestroy. Binding is asynchronous, so each use
     * is guarded by a null check or by isCurrentPlaylistPlaying.
     */
    private AudioService audioService;
    /**
     * audioConnectionPending, documented below, is set before bindService. Both flags are checked
     * in onStart and onStop so the connection is neither bound twice nor left bound.
     */
    private boolean serviceBound;
    /** Pending audio service binding. */
    private boolean audioConnectionPending;
    /**
     * The playlist shown in the list. It is built in onCreate, replaced by playlist-manager
     * broadcasts, and swapped for the service's own instance when onServiceConnected finds that
     * the service is playing the same playlist.
     */
    private Playlist playlist;

    int appNameResId = -1;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * The last text passed to setTrackTitleText. It is kept even when the title view is missing,
     * saved across recreation, and compared with the no_track string to decide whether the title
     * may be overwritten.
     */
    private String statusText;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. Whichever of
     * onServiceConnected or refreshPlaylistView first sees both a playlist and a service uses it
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * When true, track 0 starts once the playlist and the service are both ready. onCreate sets it
     * to false, and each path that acts on it clears it again.
     */
    private boolean startPlayOnLoad;

    private int toolbarSwatch;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Keep track of Toasts to prevent multiple ones from popping up (for example when the user
     * presses the SHUFFLE button multiple times in a row).
     */
    private Toast toast = null;

    /**
     * Starting values for the two colors until applyThemeColors replaces them during onCreate.
     * accentColor tints the controls and the time and title text. iconTint tints the shuffle and
     * repeat indicators while their mode is off.
     */
    private int accentColor = -536870913;
    private int iconTint = -536870913;

    /**
     * Set when the cache binding connects. The context-menu download actions fall back to sending
     * intents to AudioCacheService while it is null.
     */
    private AudioCacheService cacheService;
    /** Whether the cache service is bound. */
    private boolean cacheServiceBound;
    /** Pending caching request. */
    private CacheBinderState pendingCacheRequest;

    private AudioServiceReceiver audioServiceReceiver;

    /** Allow making this app's files ringtones. */
    private boolean ringtoneAllowed = true;
    /** Allow making this app's files notification sounds. */
    private boolean notificationAllowed = true;
    /** Allow making this app's files alarm sounds. */
    private boolean alarmAllowed = true;
    /** Allow sharing this app's files. */
    private boolean shareAllowed = true;
    /** Show the share action at the top of the user interface. */
    private boolean showShareAction = true;
    /** Whether to start the refresh spinner once the refresh menu item exists. */
    private boolean startProgressWhenReady;
    /** Whether the playlist is expanded through the playlist manager. */
    private boolean playlistExpandable;
    /** Whether the refresh action is shown. */
    private boolean needRefresh;
    /**
     * The refresh action. It is non-null only after onCreateOptionsMenu has run with needRefresh
     * set, and until then startRefreshSpinner can only record its request in
     * startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;

    /**
     * Started each time the cache service connects and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Looked up lazily. updatePlayPauseButtons keeps exactly one of the two visible when both
     * exist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /** Set while the activity retains a non-configuration instance. */
    private boolean retainingConfig;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
        }
    }

    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR actions and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Receives the playlist manager's LOADED, NOT_LOADED, EXPANDED, SAVED and ERROR broadcasts
     * while the activity is started, and swaps the loaded or expanded playlist in place of the
     * current one.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Save whether the current playlist is currently playing or not.
                boolean currentPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Save the repeat mode of the current playlist.
                Playlist.RepeatMode repeat = getRepeatMode();
                // Save the shuffle mode of the current playlist.
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Get the loaded playlist from the manager.
                Playlist loadedPlaylist = Audioplayer_1587428643_15c41419ba_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // The playlist field already points at the loaded list here, so
                    // syncPlaylistFromManager works on the same object. The list view, the icons
                    // and the saved file follow in that order.
                    syncPlaylistFromManager(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded playlist is written back through the manager. The expanded branch
                    // below does not call this, because expandPlaylist already asks the manager to
                    // save after expanding.
                    savePlaylist();

                    if (currentPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateSeekBar();
                    // If this playlist is the one paused in the service, the blinking time display
                    // is started again to match the paused state.
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The manager reported no usable saved file, for example one older than the
                // maximum age that was asked for, so the playlist is expanded from its sources
                // instead. expandPlaylist also starts the refresh spinner.
                expandPlaylist();
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Save whether the current playlist is currently playing or not.
                boolean currentPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Save the repeat mode of the current playlist.
                Playlist.RepeatMode repeat = getRepeatMode();
                // Save the shuffle mode of the current playlist.
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Get the expanded playlist from the manager.
                Playlist expandedPlaylist = Audioplayer_1587428643_15c41419ba_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncPlaylistFromManager(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (currentPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The spinner stops even when the manager has no playlist to hand back, so a
                // finished expansion never leaves it running.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Of the statuses, only ERROR_EXPANDING changes the
                    // UI, by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Follows playback broadcasts from AudioService and keeps the title, seek bar, time
         * fields, buttons and list rows in step with the service.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // While the service is playing some other playlist, its broadcasts are ignored so they
            // cannot overwrite this screen's controls.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED".equals(action)) {
                String audioPlayerStateString = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.STATE");
                AudioService.PlaybackState audioPlayerState;
                intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                // The STATE extra must be present and must name a PlaybackState constant.
                // Enum.valueOf throws NullPointerException on null and IllegalArgumentException on
                // an unknown name.
                audioPlayerState = AudioService.PlaybackState.valueOf(audioPlayerStateString);
                switch (audioPlayerState) {
                    // A new track is being prepared, so its title is shown, the pause button is
                    // shown, blinking stops, and the position goes back to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlinkTimer();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // onStop sets seekBar to null, so it is looked up again here. The title is
                    // blanked unless it already reads no_track, so the placeholder text survives a
                    // stop.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetBlinkTimer();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar sets the maximum from the track's duration and starts the
                        // once-a-second progress updater.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        resetBlinkTimer();
                        break;
                    default:
                        break;
                }
                // Every state change makes the list redraw so its rows match the new playback
                // state. recyclerView is set in onCreate and is not checked for null.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position uses the same units as AudioService.getCurrentPosition and
                    // seekTo, and TimeFormatter turns it into the m:ss text.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. Otherwise, when the
                // service is stopped and the title already shows something other than no_track,
                // the new text is blanked to match the blank title that the Stopped case leaves.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitleText(nowPlayingText);
            } else if ("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev145147.app654778.broadcast.ERROR".equals(action)) {
                // An error message replaces the title and, through setTrackTitleText, also becomes
                // statusText. A broadcast without a message changes nothing.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }

    /**
     * Builds the share text for a track. With title "Song", artist "Band", no album and year
     * "1999" the core is "Song (Band, 1999)"; with only a title it is "Song". A remote item gets a
     * space and its uri appended. A track without a title falls back to its uri alone. The core is
     * then passed as the argument of the listening_to string.
     */
    private String formatNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText = title + " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                } else {
                    nowPlayingText = title;
                }
                // Only remote items carry their uri. Since this branch requires a non-empty title,
                // the text is never empty here and the space is always added.
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.uri;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }
        // A non-empty result goes through the listening_to format string. A null item or an item
        // with neither title nor path gives "", so that the callers fall back to the app name.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Reads the mode name stored under REPEAT_MODE by applyRepeatMode, with OFF as the default. A
     * stored name that is not a RepeatMode constant makes valueOf throw. Null is returned only
     * when no preferences object is available.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            return Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * Reads the mode name stored under PLAYLIST_MODE by applyShuffleMode, with SEQUENTIAL as the
     * default. A name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            return Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Reads from the activity's own getPreferences file, not from the getPlayerPrefs file that
     * holds the playback modes. The listIndex key is written by saveListScroll.
     */
    private void restoreListScroll() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListScroll() {
        if (layoutManager != null) {
            // The first fully visible row is stored. RecyclerView.NO_POSITION, for example for an
            // empty list or a row taller than the screen, is stored as 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the position is stored before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Binding to AudioService. It reconciles the activity's playlist with the one the service
     * holds and starts any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ServiceBinder, or the cast throws ClassCastException. The
            // checks on audioService that follow also cover a null from serviceRef.get().
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Update play / pause buttons based on what the service is doing.
            updateSeekBar();
            // Reconnecting to a service that is paused on this playlist starts the blinking time
            // display again, since onStop stopped it.
            if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this activity's playlist,
                // starting at position 0 with auto-resume off.
                if (p == null || p.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    // When the service already holds the same playlist, the activity adopts the
                    // service's instance so its current index and state match what is playing, and
                    // the adapter is pointed at that instance as well.
                    if (playlist.isSamePlaylist(p)) {
                        playlist = p;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }
                // An explicit auto-play index wins over startPlayOnLoad, and both are cleared so a
                // later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlayOnLoad = false;
                } else if (startPlayOnLoad) {
                    playTrackAt(0);
                    startPlayOnLoad = false;
                }
            }
            // The icons are refreshed after connecting because getRepeatMode and getShuffleMode
            // can fall back on the service's modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Binding to AudioCacheService. The cache sync task starts only after the two file calls
     * below, so it works on the cache state they leave behind.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteFile("Audioplayer_1587428643_15c41419ba_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587428643_15c41419ba.this;
            // AsyncTask.execute must be called on the main thread, which is where
            // ServiceConnection callbacks arrive.
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingCacheRequest = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before onStart, which uses it to register the three receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587428643_15c41419ba_activity_title);

        // The control bar is inflated from a ViewStub. With the inflated id set to View.NO_ID, the
        // inflated view keeps the id given in its own layout.
        final ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View musicView = stub.inflate();
            if (musicView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Every transport button and both indicators route their clicks to onClick, which switches
        // on the view id. Buttons missing from the layout are skipped.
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
        // recyclerView is required. It is used here and in several later methods without a null
        // check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means "not set yet". The first onCreate replaces it with the app's default id, which
        // is later passed to AppIdentity.getName().
        if (appNameResId == -1) {
            appNameResId = AppIdentity.getNameResId(this);
        }

        boolean retrieveTrackInfo = false;
        // The keys read here must match those written in onSaveInstanceState(), including the
        // exact spelling "LastBad7Html". A pending track-info item sets retrieveTrackInfo, which
        // changes the load age below.
        if (savedInstanceState != null) {
            // showingTrackInfo and a pending info item both decide the maximum age used for the
            // playlist load further down.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                retrieveTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play index is read on every create. Recreation therefore re-reads the same
            // extra from the original intent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play of track 0 is reset on every create. Only the intent's AutoPlayTrack index can
        // start playback from here.
        startPlayOnLoad = false;

        // When the manager is already loading or expanding, no new job is started. The activity
        // waits for that job's broadcast and only restores its flags and spinner.
        if (!Audioplayer_1587428643_15c41419ba_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587428643_15c41419ba_track_types, R.array.Audioplayer_1587428643_15c41419ba_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // The maximum age is 0 while track info is shown or being fetched, otherwise 24 *
                // 60 * 60 * 1000 = 86,400,000 ms, which is one day.
                long maxAgeMillis = (showingTrackInfo || retrieveTrackInfo) ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylistFromFile(maxAgeMillis);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The fixed playlist id matches the one that expandPlaylist gives the builder, so
                // both routes produce a playlist with the same id.
                builder.playlistId = "Audioplayer_1587428643_15c41419ba/playlist_7";

                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1587428643_15c41419ba_track_files,
                        R.array.Audioplayer_1587428643_15c41419ba_track_titles,
                        R.array.Audioplayer_1587428643_15c41419ba_track_descriptions,
                        R.array.Audioplayer_1587428643_15c41419ba_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                // getShuffleMode and getRepeatMode read the stored preferences first, so a new
                // playlist starts in the user's saved modes even though the playlist field is
                // still null on a first create.
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start the flags are worked out again. After recreation they come from the
            // saved Bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587428643_15c41419ba_track_types, R.array.Audioplayer_1587428643_15c41419ba_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audioplayer_1587428643_15c41419ba_PlaylistManager.isExpanding(this)) {
                // The options menu does not exist yet during onCreate, so this only records the
                // request, and onCreateOptionsMenu starts the spinner later.
                startRefreshSpinner();
            }
        }

        // Enable media volume control for phones.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Get the display that this activity is drawing on
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The display rotation at creation time, kept in lastRotation.
            lastRotation = display.getRotation();
        }

        // Theme colors are applied at once so the controls are tinted before any toolbar swatch
        // arrives. onToolbarSwatchReady calls this again with the text color.
        applyThemeColors(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // -1 means no background color is known. The controls then keep their existing
        // background, while the text color is still applied to the icons and text.
        if (backgroundColor != -1) {
            toolbarSwatch = backgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarSwatch);
            }
        }
        applyThemeColors(textColor);
    }

    /**
     * -1 selects the toolbar theme's primary text color; any other value is used directly as the
     * accent. If the theme attribute resolves to 0, accentColor keeps its previous value.
     */
    private void applyThemeColors(int fallbackColor) {
        if (fallbackColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            accentColor = fallbackColor;
        }
        // iconTint starts as the accent color. It changes to the toolbar theme's secondary text
        // color when that theme resolves, and it is the tint used for the shuffle and repeat
        // indicators while their mode is off.
        iconTint = accentColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            iconTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587428643_15c41419ba_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent can be reached only when the shared ThemeChecker reports that this activity
        // uses the "material" theme.
        return sThemeHelper.matches(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Saves the request, then asks the user to allow changing system settings. OK opens the system
     * manage-write-settings screen for this package, and the result returns to onActivityResult
     * under SYSTEM_RINGTONE_REQUEST_CODE. Cancel, any other button and dismissal reset both
     * pending fields.
     */
    private void requestWriteSettingsPermission(int requestCode, final int trackIndex) {
        pendingPermissionType = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev145147.app654778"));
                                startActivityForResult(intent, SYSTEM_RINGTONE_REQUEST_CODE);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * The same click listener serves both buttons, and it tells them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Second step of setting a sound: WRITE_EXTERNAL_STORAGE. If it is already granted, the sound
     * is set at once and the pending fields are reset. Otherwise the permission is requested,
     * either after a rationale dialog or directly, and the request code is the type, so
     * onRequestPermissionsResult can tell the three actions apart.
     */
    private void requestFileAccess(final int type, final int position) {
        pendingPermissionType = type;
        pendingTrackIndex = position;
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingPermissionType still holds the type saved at the
                                        // top of the method, so it serves as the request code.
                                        ActivityCompat.requestPermissions(Audioplayer_1587428643_15c41419ba.this,
                                                new String[]{permission},
                                                pendingPermissionType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        type);
            }
        } else {
            // Permission is already held, so each request type is mapped to its RingtoneManager
            // constant. An unknown type does nothing, and the pending fields are still reset.
            switch (type) {
                case PERMISSION_RINGTONE:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_NOTIFICATION:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_ALARM:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case SYSTEM_RINGTONE_REQUEST_CODE:
                // The settings screen returns no useful result code, so the permission is checked
                // again. When it is now granted and a request is pending, the flow goes on to the
                // storage-permission step with the saved type and track.
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                        requestFileAccess(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    // Permission Denied
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        // All other request codes go to the superclass without being handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Settings.System.canWrite exists only from API 23 (M). Earlier versions have no runtime
     * check, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (Settings.System.canWrite(this));
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as telephony being present. Only PHONE_TYPE_NONE gives
     * false, which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_RINGTONE:
            case PERMISSION_NOTIFICATION:
            case PERMISSION_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case PERMISSION_RINGTONE:
                            setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                            break;
                        case PERMISSION_NOTIFICATION:
                            setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                            break;
                        case PERMISSION_ALARM:
                            setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                            break;
                    }
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Reached for every request code, including those passed to the superclass, so the pending
        // fields are reset after any permission result.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Checks whether a current track is playing
     * @return True if the playing track belongs to the current playlist and False otherwise.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Only MEDIA_MOUNTED passes. A read-only mount, MEDIA_MOUNTED_READ_ONLY, counts as
     * unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Set the totalTime {@link TextView} if it exists with the value passed in.
     *
     * @param time String representing the new time.
     */
    private void setTotalTimeText(final String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Set the currentTime {@link TextView} if it exists with the value passed in.
     *
     * @param time String representing the new time.
     */
    private void setCurrentTimeText(final String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Update the SeekBar and the time fields.
     */
    private void updateSeekBar() {
        // Looked up on every call because onStop sets the field to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // When this playlist is not the one playing, the bar is disabled and every field shows
            // zero or no_track, so controls from an earlier session are not left on screen.
            if (audioService == null || !isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                resetBlinkTimer();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is overwritten only when there is no title view yet, no status
                    // text, or the status is no_track. An error message or a deliberately blank
                    // title stays in place.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getCurrentPosition();
                    // A position of -1 means none is known, so the bar and the text both show
                    // zero.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // The time field is updated once a second while playing.
                    if (audioService.isPlaying()) {
                        // Each call made while playing posts another progressUpdater run one
                        // second later.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Start at 0 if not playing at this point.
                    seekBar.setProgress(0);
                }
                // Only seek when the user moved the SeekBar.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar sb, final int progress,
                                                  final boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar sb) {
                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar sb) {
                    }
                });

                // Update the play / pause buttons based on whether or not we are playing.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Polls the AudioService for its position and updates the SeekBar and the current time
     * while playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private void updatePlayPauseButtons(final boolean anyMusicRunning) {
        // Pause is shown only when the caller reports playing and the service is playing this
        // playlist. With another playlist playing, updatePlayPauseButtons(true) still shows play.
        boolean isPlaying = (anyMusicRunning && isCurrentPlaylistPlaying());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the track title text if the view exists and remember it as the status text.
     *
     * @param text String representing the track title or status.
     */
    private void setTrackTitleText(final String text) {
        // statusText is stored before the view lookup, so the text is saved across recreation even
        // when no title view exists.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Acts only after currentTimeView has been looked up. It stops the blinking and leaves the
     * time visible, so a stop never leaves the time hidden mid-blink.
     */
    private void resetBlinkTimer() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DETAILS_DIALOG_ID: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is stored in a field, so onPrepareDialog and
                // onSaveInstanceState can reach it after creation.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                return builder
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            case PROGRESS_DIALOG_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling stops the fetch, forgets the item and removes the
                                // dialog, so the next fetch builds a new progress dialog and
                                // onPrepareDialog starts a new task. With no task running, the
                                // dialog is only dismissed.
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    pendingInfoItem = null;
                                    removeDialog(PROGRESS_DIALOG_ID);
                                }
                            }
                        });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DETAILS_DIALOG_ID: {
                // Nothing is filled unless showingTrackInfo is set, which happens just before each
                // showDialog of the details dialog.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String title;
                        // An empty or missing title is shown as the track_has_no_title string
                        // instead of an empty line.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleText.setText(title);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section's heading, line and text are shown only when its value is
                    // non-empty and hidden otherwise. The album, year, trackInfoShoutcast and
                    // description blocks below follow the same pattern.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out. Scrolling at once would be clamped against the old content
                                // height. trackInfoScrollY comes from onSaveInstanceState and is 0
                                // for a fresh dialog.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case PROGRESS_DIALOG_ID: {
                final AudioItem item = pendingInfoItem;
                if (item != null) {
                    // Live streams are fetched with StreamInfoTask, unless their URI matches
                    // lastBadHtml. Other items take the InfoCallback path below.
                    if (item.type.isLiveStream()) {
                        if (isDifferentFromLastHtml(item.uri)) {
                            pendingInfoItem = item;
                            StreamInfoTask.PlaybackListener listener = new StreamInfoTask.PlaybackListener() {
                                @Override
                                public void onStreamInfo(final StreamInfo result) {
                                    showTrackInfoDialog(item, result);
                                }

                                @Override
                                public void onStatus(String streamUri, int code) {
                                    // A missing status page (-1) or one with no status line (-3)
                                    // is not asked for again.
                                    if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND) {
                                        lastBadHtml = streamUri;
                                    }
                                }
                            };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                            infoTask = streamInfoTask;
                            streamInfoTask.execute(item.uri);
                        } else {
                            // Same URI as the last bad reply: nothing is fetched, and the dialog
                            // shows the item's title and description with no stream data.
                            showTrackInfoDialog(item, StreamInfo.empty());
                        }
                    } else {
                        pendingInfoItem = item;
                        // Gets called with the fetched details, or with null. The task fields are
                        // cleared at once, and the dialog work is posted to the handler so it runs
                        // on the thread that created the activity.
                        InfoCallback audioTaskListener = new InfoCallback() {
                            @Override
                            public void onTrackDetails(final TrackDetails trackDetails) {
                                infoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(PROGRESS_DIALOG_ID);
                                            if (trackDetails != null) {
                                                // An empty title from the fetched details falls back
                                                // to the item's own title. The fields that the
                                                // details do not supply are set to "" so values from
                                                // an earlier dialog do not show.
                                                trackInfoTitle = trackDetails.title.length() > 0 ? trackDetails.title : item.title;
                                                trackInfoAlbum = trackDetails.album;
                                                trackInfoArtist = trackDetails.artist;
                                                trackInfoYear = trackDetails.year;
                                                trackInfoShoutcast = "";
                                                trackInfoDescription = "";
                                            } else {
                                                trackInfoTitle = item.title;
                                                trackInfoAlbum = "";
                                                trackInfoArtist = "";
                                                trackInfoYear = "";
                                                trackInfoShoutcast = "";
                                                trackInfoDescription = "";
                                            }
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DETAILS_DIALOG_ID);
                                        }
                                    });
                                }
                            }
                        };
                        // For asset items the playlist folder is put in front of the uri, so
                        // folder "music" and uri "a.mp3" open "music/a.mp3". openFd throws
                        // IOException for a missing asset or one stored compressed, and the catch
                        // then shows the details without fetched data.
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(audioTaskListener);
                            infoTask = assetInfoTask;
                            try {
                                String path = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(path);
                                assetInfoTask.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    // The details dialog shows the title and description alone.
                                    handler.post(new Audioplayer_1587428643_15c41419ba_ItemDetailsRunnable(this, item));
                                }
                            }
                        } else {
                            // Items that are neither assets nor live streams are fetched by
                            // RemoteInfoTask, starting from their uri.
                            RemoteInfoTask urlInfoTask = new RemoteInfoTask(audioTaskListener);
                            infoTask = urlInfoTask;
                            urlInfoTask.execute(item.uri);
                        }
                    }
                } else {
                    // No item is pending, for example after recreation without a saved fetch, so
                    // the progress dialog is only removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(PROGRESS_DIALOG_ID);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    private boolean isDifferentFromLastHtml(String uri) {
        // A null uri gives false, so such an item is handled like the last bad URI and gets the
        // dialog without stream data.
        return (uri != null && !uri.equals(lastBadHtml));
    }

    /**
     * Called with the stream result or with StreamInfo.empty(). It clears the task fields and
     * posts the dialog update to the handler, so it can be called from any thread.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo result) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_DIALOG_ID);
                    String shoutcastInfo = "";
                    // The identity comparison with StreamInfo.empty() treats that shared empty
                    // result as "no data".
                    if (result != null && result != StreamInfo.empty()) {
                        // With item title "Radio" and song title "Tune", the dialog title becomes
                        // "Radio", a blank line, then "Tune". An empty song title leaves just
                        // "Radio".
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0
                                ? (item.title + lineSeparator + lineSeparator + result.getSongTitle())
                                : item.title;
                        // A nonzero status selects the online label. Listener counts and
                        // bitrate follow, one per line.
                        shoutcastInfo = getString(result.status != 0
                                ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + lineSeparator
                                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                + lineSeparator
                                + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                + lineSeparator
                                + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + lineSeparator
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    // Stream items show their own description. The artist, album and year sections
                    // are emptied so they stay hidden.
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DETAILS_DIALOG_ID);
                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The superclass overload receives the inflater and false along with the menu, and its
        // result becomes this method's result.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        // Get the shuffle mode menu item.
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Check the entry matching the current shuffle mode.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    item = submenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = submenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // Get the repeat mode menu item.
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Check the entry matching the current repeat mode.
                switch (repeatMode) {
                    case ONE_TRACK:
                        item = submenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = submenu.findItem(R.id.repeat_mode_all);
                        break;
                    // Any repeat mode other than ONE_TRACK or ALL_TRACKS checks the "off" entry.
                    default:
                        item = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The shuffle entries leave result false, so after the mode change they also go to the
            // superclass handler.
            case R.id.shuffle_mode_on: {
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat entries act only when a playlist exists. Without one, the item is passed
                // on to the superclass handler.
                if (playlist != null) {
                    result = true;
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    result = true;
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    result = true;
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            }
            case R.id.stop: {
                // Stopping goes through a service intent using the service's own stop action.
                // Without a bound service the item is still reported as handled.
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                result = true;
                break;
            }
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshPlaylistView can return
                // the list to the same row when the expanded playlist arrives.
                saveListScroll();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            case R.id.share:
                // Share text, in order of preference: the service's now-playing text while it is
                // prepared (skipping no_track) plus the uri of a remote current item, then the
                // current playlist item through formatNowPlayingText, and finally the listening_to
                // string filled with the app's name.
                String nowPlayingText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String name = audioService.getNowPlayingText();
                    if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, name);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = formatNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
                }
                result = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                break;
            case R.id.goto_current_track: {
                result = true;
                // This entry only shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause is where the list position is saved for later restores. retainingConfig is reset
        // here and set again when a configuration instance is retained.
        saveListScroll();
        retainingConfig = false;
    }

    /**
     * Checks external storage, the playlist and the item, then hands the item, the playlist folder
     * and the RingtoneManager type to SetRingtoneService. Live streams, and ringtones on devices
     * without telephony, are refused with a toast.
     */
    private void setAsRingtoneOrSound(final int position, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // isValidIndex screens out bad positions, including a pendingTrackIndex of -1,
                // before getItem is called.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // If there is no telephony on the device and the user wants to set a ringtone.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Start SetRingtoneService to actually set the sound.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used in this class have labels. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        int labelId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(labelId);
    }

    /**
     * If the refresh menu item does not exist yet, the request is kept in startProgressWhenReady.
     * onCreateOptionsMenu() honours it later, and it is saved across configuration changes.
     */
    private void startRefreshSpinner() {
        boolean startWhenReady;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        } else {
            // The menu item does not exist yet; start once it is created.
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    /**
     * Clears the deferred request as well, so a menu built later does not start the spinner again.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Seeds the manager's static current playlist with an empty playlist carrying this screen's
     * id, modes and owner, then starts the EXPAND action with the resource-array ids and the JSON
     * file name. setCurrentPlaylist runs before startService so the manager finds the seed when it
     * handles the intent. The result arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1587428643_15c41419ba_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.playlistId = "Audioplayer_1587428643_15c41419ba/playlist_7";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1587428643_15c41419ba_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587428643_15c41419ba_track_files);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587428643_15c41419ba_track_titles);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587428643_15c41419ba_track_descriptions);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587428643_15c41419ba_track_types);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428643_15c41419ba_playlist.json");
        // Asks the manager to save the expanded playlist to the same JSON file, which is why the
        // EXPANDED branch of the receiver does not call savePlaylist.
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Installs the adapter the first time and afterwards points it at the current playlist. Then
     * it restores the scroll position and, when the service is bound, starts any auto-play that is
     * pending.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1587428643_15c41419ba));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: playback starts when the service is stopped, or when
                // it is paused on a different playlist. A service paused on this same playlist is
                // left alone, so its resume position survives.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                // The auto-play index is used once, even when the check above decides not to play.
                autoPlayTrack = -1;
            } else {
                // Returns without clearing startPlayOnLoad, so the request still waits for
                // onServiceConnected.
                if (!startPlayOnLoad) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            startPlayOnLoad = false;
        }
    }

    /**
     * Gives the service the newly loaded playlist while keeping its current track selected. Both
     * callers set the playlist field to loaded first, so playlist and loaded are the same object
     * here. If the service is playing a different playlist, it is left untouched.
     */
    private void syncPlaylistFromManager(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // prepare() is called before equals().
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    // Keep the service's current track selected in the loaded playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = loaded.indexOf(current);
                            if (index == -1) {
                                index = loaded.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the loaded playlist before the
                // service takes that playlist over.
                loaded.playerState = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.startPosition = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service so the activity can follow its state.
        if (!serviceBound && !audioConnectionPending) {
            audioConnectionPending = true;
            Intent intent = new Intent("com.ixlerel.dev145147.app654778.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Set filter for activity-service communication.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register the receiver.
            audioServiceReceiver = new AudioServiceReceiver();
            // The receiver was just created, so this check always passes. Each receiver is
            // registered once per start because onStop sets the field back to null.
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register the receiver.
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register the receiver.
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The controls are refreshed at once. Values tied to the service are filled in later when
        // the binding connects.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is written back unless the manager is already saving or
        // expanding, so a running job is not overlapped.
        if (playlistExpandable && !Audioplayer_1587428643_15c41419ba_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // A bind still pending is released too, so onStart binds again.
        if (serviceBound || audioConnectionPending) {
            // Unbinding comes before the receivers are removed and the views are cleared. The
            // fields set to null at the end force fresh lookups after the next onStart.
            unbindService(audioConnection);
            serviceBound = false;
            audioConnectionPending = false;
        }
        // onServiceConnected starts the blink again if the service is still paused.
        resetBlinkTimer();
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1587428643_15c41419ba_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromFile(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration instance is being retained. onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * A named preferences file holding the shuffle and repeat modes, separate from the
     * per-activity getPreferences file used for the list position.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.ixlerel.dev145147.app654778.AudioActivity", Context.MODE_PRIVATE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is saved only while a fetch is under way. onCreate treats its presence
        // as "still fetching".
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // key is not written, and onCreate falls back to 0.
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
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Call when an item in the list is clicked.
     *
     * @param position int representing the index of the item that is clicked.
     */
    @Override
    public void onRowClick(final int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a row that is no longer in
        // the adapter, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Created during construction on the main thread, so runnables posted by background info tasks
     * run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Reconciles the cache service's records with the files on disk and with what the audio
     * service is playing, on a background thread. It returns whether any record changed, and
     * onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1587428643_15c41419ba activity;

        @Override
        protected Object doInBackground(final Object[] params) {
            boolean changed = false;
            Playlist playlist = activity.playlist;
            if (playlist != null && activity.cacheService != null) {
                final boolean storageAvailable = CacheSettings.isStorageAvailable();
                final boolean enableAutoDownload = CacheSettings.isAutoDownloadEnabled();
                AudioService service = activity.audioService;
                if (service != null) {
                    final boolean playing = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When another playlist is playing, AudioItem.empty() stands in for the
                    // current item, so isSameAs gets a non-null argument.
                    final AudioItem currentItem = (playing) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int N = playlist.size();
                    // The loop checks isCancelled on every pass, so onStop's cancel ends the scan
                    // between items.
                    for (int i = 0; i < N && !isCancelled(); i++) {
                        final AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        final String path = audioItem.uri;
                        final boolean currentTrack = audioItem.isSameAs(currentItem);
                        if (activity.cacheService.isDownloaded(path)) {
                            final CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                            // A marked record whose file is gone, or cannot be checked because
                            // storage or the file name is missing, is unmarked. An unmarked
                            // DOWNLOADED record is marked when its file exists and reset to NONE
                            // when it does not. That second case reports a change either way.
                            if (cacheItem.marked) {
                                boolean fileExists = false;
                                if (storageAvailable
                                        && activity.cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {
                                    fileExists = new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (!fileExists) {
                                    activity.cacheService.setMarked(path, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = false;
                                if (storageAvailable
                                        && activity.cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {
                                    fileExists = new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (fileExists) {
                                    activity.cacheService.setMarked(path, true);
                                } else {
                                    activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            final CacheItem.CacheState state = cacheItem.state;
                            // Enqueue downloads if autodownload is enabled.
                            if (enableAutoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.startDownload(audioItem.uri);
                                }
                            } else {
                                if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    if (!playing || !currentTrack) {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // Update current track state if playing.
                        if (playing && currentTrack) {
                            if (activity.audioService.isPlaying()) {
                                final boolean isStreaming = activity.audioService.isStreaming();
                                activity.cacheService.setStatus(path, isStreaming
                                        ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                changed = true;
                            } else if (activity.audioService.isPaused()){
                                activity.cacheService.setStatus(path, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    final int N = playlist.size();
                    for (int i = 0; i < N && !isCancelled(); i++) {
                        final AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        final String path = audioItem.uri;
                        if (activity.cacheService.isDownloaded(path)) {
                            final CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                            if (cacheItem.marked) {
                                boolean fileExists = false;
                                if (storageAvailable
                                        && activity.cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {
                                    fileExists = new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (!fileExists) {
                                    activity.cacheService.setMarked(path, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = false;
                                if (storageAvailable
                                        && activity.cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {
                                    fileExists = new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (fileExists) {
                                    activity.cacheService.setMarked(path, true);
                                } else {
                                    activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                playlist = activity.playlist;
                if (playlist != null) {
                    AudioCacheService service1 = activity.cacheService;
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // doInBackground returns a boolean that is boxed here. The list is redrawn only when
            // something changed and the task was not cancelled.
            final Boolean changed = (Boolean) result;
            if (!isCancelled() && changed) {
                RecyclerView view = activity.recyclerView;
                if (view != null) {
                    RecyclerView.Adapter adapter = view.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    @Override
    public void onCreateTrackContextMenu(final ContextMenu menu, final int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry needs both the ringtoneAllowed flag and telephony on the
                // device.
                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int idx = item.getItemId();
        if (idx == -1) {
            return super.onContextItemSelected(item);
        }
        boolean result = true;
        switch (item.getGroupId()) {
            case 1: // Set as ringtone.
                // Each sound type first needs the write-settings permission and then storage
                // access. requestWriteSettingsPermission keeps the type and row so the flow can
                // continue after the settings screen.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestFileAccess(PERMISSION_RINGTONE, idx);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_RINGTONE, idx);
                    }
                }
                break;
            case 2: // Set as notification sound.
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestFileAccess(PERMISSION_NOTIFICATION, idx);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_NOTIFICATION, idx);
                    }
                }
                break;
            case 3: // Set as alarm sound.
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestFileAccess(PERMISSION_ALARM, idx);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_ALARM, idx);
                    }
                }
                break;
            case 4: // Share the selected track.
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        // The position comes from the menu item and is passed to getItem without
                        // an isValidIndex check.
                        AudioItem audioItem = playlist.getItem(idx);
                        if (audioItem != null) {
                            String nowPlayingText = formatNowPlayingText(audioItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6: // Retrieve track info.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(idx);
                    if (audioItem != null) {
                        // Showing the progress dialog is what starts the fetch, because
                        // onPrepareDialog reads pendingInfoItem.
                        pendingInfoItem = audioItem;
                        showDialog(PROGRESS_DIALOG_ID);
                    }
                }
                break;
            case 11: { // Download and play when done.
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(idx);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Two separate IdGenerator.next() values keep the play and load
                        // PendingIntents from replacing each other. PendingIntents to the same
                        // component with equal intents and request codes are reused.
                        int requestCode = IdGenerator.next();
                        String title = audioItem.title;
                        Intent playPendingIntent = new Intent("com.ixlerel.dev145147.app654778.audio.action.PLAY",
                                null, this, AudioService.class);
                        playPendingIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", idx);
                        playPendingIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playPendingIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_ID", playlist.id);
                        }
                        playPendingIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1587428643_15c41419ba_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playPendingIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TITLE", title);
                        }
                        // The PLAYLIST_LOAD_INTENT extra wraps the manager's load intent for the
                        // same JSON file, given its own IdGenerator request code.
                        Intent loadPlaylistIntent = Audioplayer_1587428643_15c41419ba_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1587428643_15c41419ba_playlist.json");
                        playPendingIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this,
                                requestCode, playPendingIntent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service takes the download directly. Otherwise a
                            // DOWNLOAD intent carries the uri, AUTOPLAY true and the play
                            // PendingIntent to AudioCacheService.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            }
            case 12: {  // Download
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(idx);
                    // Plain download without auto-play. It is limited to cacheable items that are
                    // not live streams, and the intent route is used while the cache service is
                    // unbound.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            case 13: { // Stop downloading
                // Cancelling a download requires a bound cache service. There is no intent
                // fallback here.
                if (playlist != null && cacheService != null) {
                    final AudioItem audioItem = playlist.getItem(idx);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                playTrackAt(idx);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16:
                if (audioService != null && playlist != null) {
                    // Pause acts only when the row is the current track of this playlist and the
                    // service is playing that playlist.
                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx));
                    if (playing) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx));
                    if (playing) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx));
                    boolean needsUpdate = false;
                    // Restarting a row seeks the service to 0 when that row is playing, and resets
                    // its stored progress to 0 when the cache service is bound. Either change
                    // redraws the list.
                    if (playing) {
                        needsUpdate = true;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(idx), 0);
                        needsUpdate = true;
                    }
                    if (needsUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: { // Delete the cached file.
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(idx);
                    if (audioItem != null) {
                        // A bound cache service deletes directly. Otherwise a DELETE intent with
                        // the uri goes to AudioCacheService.
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.ixlerel.dev145147.app654778.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Sets the playlist index first, then reads the item through the adapter. Nothing is played
     * without an adapter item and a bound service, although the index has already moved.
     */
    private void playTrackAt(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = (adapter != null) ? adapter.getItem(position) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            // The play intent is sent as a started-service command, so playback does not depend on
            // the binding lasting.
            Intent playAudioIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playAudioIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", position);
            startService(playAudioIntent);
            // The title view is set to null so the next title update looks the view up again.
            trackTitleView = null;
            // Without a bound service, the play intent itself is used to bind, and updateSeekBar
            // runs later from onServiceConnected. Otherwise the controls refresh at once.
            if (!serviceBound) {
                audioConnectionPending = true;
                bindService(playAudioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1587428643_15c41419ba_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428643_15c41419ba_playlist.json");
        // The static hand-off must be set before startService, because the SAVE intent carries
        // only the file name.
        Audioplayer_1587428643_15c41419ba_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void loadPlaylistFromFile(long maxAgeMS) {
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1587428643_15c41419ba_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428643_15c41419ba_playlist.json");
        // The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
        // expands the playlist on the second.
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }

    private void showToast(String message) {
        // Null or empty messages are ignored. A single Toast is reused and only its text changes,
        // so repeated taps update one toast instead of queueing several.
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

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Display rotation when the activity was created.
     */
    private int lastRotation = -1;

    /**
     * The stored preference wins, and it is non-null whenever a preferences object exists. The
     * playlist's mode, then the service's, then OFF are used only when no preferences are
     * available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = loadSavedRepeatMode();
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * The stored preference comes first. The playlist's mode, then the service's, then SEQUENTIAL
     * are used only when no preferences are available.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = loadSavedShuffleMode();
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Sets the mode on this playlist, reshuffling it when shuffle is turned on, and copies the
     * mode to the service's playlist. That list is reshuffled only when its order differs from
     * this playlist's. The mode is then stored under PLAYLIST_MODE and the optional toast shown.
     */
    private void applyShuffleMode(final Playlist.ShuffleMode shuffleMode, final String showToastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist sp = (audioService != null) ? audioService.getPlaylist() : null;
        if (sp != null) {
            sp.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!sp.hasSameOrder(playlist)) {
                        sp.shuffle();
                    }
                } else {
                    sp.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (showToastMessage != null && showToastMessage.length() > 0) {
            showToast(showToastMessage);
        }
    }

    /**
     * Shuffle on is tinted with the accent color. Off is tinted with iconTint and gets the shuffle
     * drawable again.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                default:
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The mode goes to the service as well as the playlist, so playback follows it at once. It is
     * then stored under REPEAT_MODE, which getRepeatMode reads first.
     */
    private void applyRepeatMode(final Playlist.RepeatMode repeatMode, final String showToastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (showToastMessage != null && showToastMessage.length() > 0) {
            showToast(showToastMessage);
        }
    }

    /**
     * ONE_TRACK uses the repeat-one drawable, and ALL_TRACKS and OFF use the plain repeat
     * drawable. Only OFF takes iconTint; the active modes end up in the accent color.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                default:
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // Play.
            case R.id.play: {
                // The service is given this playlist and told to play its current index, or 0 when
                // there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            }
            // Pause.
            case R.id.pause: {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }
            // Stop.
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }
            // Previous.
            case R.id.prev: {
                boolean handled = false;
                // When this playlist is playing, the service moves to the previous track.
                // Otherwise only the local index moves and the list redraws, so the next Play
                // starts from the new row.
                if (isCurrentPlaylistPlaying()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(prevIntent);
                    handled = true;
                }
                if (!handled) {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Next.
            case R.id.next: {
                boolean handled = false;
                // Same split as previous: the service advances when this playlist is playing,
                // otherwise the index moves locally with AdvanceReason.MANUAL.
                if (isCurrentPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                    handled = true;
                }
                if (!handled) {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Shuffle mode indicator.
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            // Repeat mode indicator.
            case R.id.indicator_repeat: {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Each tap moves one step: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS
                // back to OFF.
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // The content ad is loaded again into the same container that onCreate used.
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /** Blinks the current time while playback is paused. */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Set in onCreate before onStart registers the receivers, and used again in onStop to
     * unregister them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Starts false, so the first tick after a start hides the time and the next one shows it.
     */
    private boolean blinkVisible = false;
}
