/*
 * Runs an audio playlist screen. It shows the tracks in a RecyclerView, drives playback through a
 * bound AudioService, and keeps each track's download state in step with a bound
 * AudioCacheService. The playlist is either built directly from resource arrays in onCreate or
 * loaded and expanded by the playlist manager service, whose results come back as local broadcasts
 * to PlaylistManagerReceiver; player state, position and now-playing text arrive the same way
 * through AudioServiceReceiver. onStart binds both services and registers the receivers, onStop
 * saves, unbinds and unregisters, and the two ServiceConnection callbacks reconcile this
 * activity's playlist with the player's and start CacheSyncTask. The playlist, audioService and
 * cacheService fields are shared by all these paths, and most handlers check them for null before
 * use.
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

public class Audioplayer_1587428778_e721b1a844
        extends AndromoActivity
        implements View.OnClickListener,
        AudioListAdapter.RowClickListener,
        AudioListAdapter.TrackMenuListener {
    private static boolean ready = true;
    /**
     * Shared by all instances; isParentReachable asks it whether this activity runs under the
     * "material" theme.
     */
    private static AndromoActivity.ThemeChecker themeValidator = new AndromoActivity.ThemeChecker();
    // Toolbar Appearance
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. The receivers
     * and refreshPlaybackUi compare it with the no_track string, and onSaveInstanceState stores it
     * under StatusText.
     */
    private String statusText;

    // Reconciles the cached download states with the playlist and the player
    final class CacheSyncTask
            extends AsyncTask<Object, Object, Object> {
        /**
         * Set by cacheConnection before execute(). doInBackground reads the playlist and both
         * service references through it on a background thread, so it sees each field as it is at
         * that step rather than as a snapshot.
         */
        Audioplayer_1587428778_e721b1a844 activity;

        /**
         * Returns a boxed true when any cache entry's mark or status was changed, so onPostExecute
         * knows to redraw the rows. With the player bound, each downloaded entry is reconciled
         * with storage and the current track's status is copied from the player; without it, only
         * the storage marks are reconciled. When there is no playlist or no cache service nothing
         * is touched and false is returned.
         */
        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist current = activity.playlist;
            boolean result = false;
            if ((current != null)
                    && (activity.cacheService != null)) {
                // Both settings are read once per run, so a change while the loop runs is seen
                // only by the next task.
                boolean storageReady = CacheSettings.isStorageAvailable();
                boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When another playlist is loaded in the player, active is the empty item, so
                    // itemMatch stays false for every row and no row takes the player's status.
                    boolean playlistActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem active = playlistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // isCancelled() is checked on every pass because onStop cancels the task; rows
                    // already handled keep their new state.
                    for (int j = 0; j < count && !isCancelled(); j++) {
                        AudioItem item = activity.playlist.getItem(j);
                        if (item != null) {
                            String uri = item.uri;
                            boolean itemMatch = item.isSameAs(active);
                            // Only entries the cache service knows as downloaded are reconciled
                            // here; every row still reaches the player status step below.
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // A marked entry stays marked only while storage is available and
                                // its file exists; otherwise the mark is removed.
                                if (cacheItem.marked) {
                                    if (!(storageReady && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.cacheService.setMarked(uri, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unmarked DOWNLOADED entry is marked when its file is
                                    // found and reset to NONE when it is not; either way the row
                                    // changed, so result is set.
                                    if (storageReady && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setMarked(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED entry starts downloading only when auto download is on
                                // and the item is cacheable and not a live stream.
                                if ((downloadAllowed)
                                        && (state == CacheItem.CacheState.QUEUED)) {
                                    if ((item.isCacheable())
                                            && (!item.type.isLiveStream())) {
                                        activity.cacheService.startDownload(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING)
                                        || (state == CacheItem.CacheState.STREAMING))
                                        && ((!playlistActive) || (!itemMatch))) {
                                    // PLAYING or STREAMING is cleared to STOPPED on every row that
                                    // is not the player's current item. Example: the player has
                                    // moved from track 2 to track 3, so track 2's leftover PLAYING
                                    // becomes STOPPED, and track 3 is set from the player just
                                    // below.
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                            // The current track takes its status from the player: STREAMING or
                            // PLAYING while playing, PAUSED while paused. In any other player
                            // state the continue leaves the row's status as it is and does not set
                            // result.
                            if (playlistActive && itemMatch) {
                                AudioCacheService service;
                                CacheItem.CacheState status;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.cacheService;
                                        status = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.cacheService;
                                        status = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    status = CacheItem.CacheState.PAUSED;
                                }
                                service.setStatus(uri, status);
                                result = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the storage marks are reconciled, by the same rules as
                    // above, and no playback status is touched.
                    int count = activity.playlist.size();
                    for (int j = 0; j < count && !isCancelled(); j++) {
                        AudioItem item = activity.playlist.getItem(j);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // Still marked with its file present: nothing changed, so continue
                                // skips setting result.
                                if (cacheItem.marked) {
                                    if (storageReady && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setMarked(uri, false);
                                } else {
                                    // Entries that are neither marked nor DOWNLOADED are left
                                    // alone.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setMarked(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService svc = activity.cacheService;
            }
            // Boxed to Boolean for onPostExecute.
            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread. The rows are redrawn only when the task was not cancelled, a
         * state actually changed, and the list has an adapter.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground returns a boolean on every path, so this cast holds.
            Boolean changed = (Boolean) result;
            if ((!isCancelled())
                    && (changed.booleanValue())
                    && (activity.trackList != null)) {
                RecyclerView.Adapter dataAdapter = activity.trackList.getAdapter();
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR actions and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the player broadcasts registered in onStart. Every action is ignored unless this
     * activity's playlist is the one loaded in the player, so playback of another playlist leaves
     * these controls alone.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Audioplayer_1587428778_e721b1a844 activity = Audioplayer_1587428778_e721b1a844.this;
            String action = intent.getAction();
            if (!activity.isPlaylistActive()) {
                return;
            }
            // STATE_CHANGED updates the controls for the new state and then redraws every row, so
            // each row's playback indicator follows the player.
            if ("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of an AudioService.PlaybackState constant;
                // Enum.valueOf throws on null or on any other text.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button at once and resets the seek bar and time to
                    // zero before the duration is known.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.resetBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    // Stopped clears the title unless it already reads no_track, so that text
                    // stays shown.
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.resetBlink();
                        if ((activity.statusText != null)
                                && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Playing reloads duration, position and title through refreshPlaybackUi,
                    // which also restarts the one-second progress updater.
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.resetBlink();
                        break;
                    // Paused shows the play button and starts blinking the current time.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startBlink();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter dataAdapter = activity.trackList.getAdapter();
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
                return;
            }
            // POSITION_CHANGED moves the bar and the time text to the reported position, using 0
            // when the extra is missing.
            if ("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            String status;
            // An empty or missing text shows no_track. A non-empty text is blanked while the
            // player is stopped and the title is not no_track, matching the Stopped case above.
            if ("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                status = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.NOW_PLAYING_TEXT");
                if ((status == null)
                        || (status.length() == 0)) {
                    status = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null)
                        && (activity.audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (activity.statusText != null)
                        && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                    status = "";
                }
                activity.setTrackTitle(status);
                return;
            }
            // TRACK_CHANGED needs no update here. ERROR shows its message in the title slot, and a
            // missing message leaves the title unchanged.
            if (!"com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.ixlerel.dev145147.app654778.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Handles results from the playlist manager service: a loaded or expanded playlist replaces
     * the current one, a failed load starts an expansion from resources, and an expansion error
     * stops the refresh animation.
     */
    public class PlaylistManagerReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Audioplayer_1587428778_e721b1a844 activity = Audioplayer_1587428778_e721b1a844.this;
            String action = intent.getAction();
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The player gets the new playlist only when it is bound and either holds no
                // playlist or one with the same identity; a player busy with another playlist
                // keeps it.
                boolean updateService = true;
                if ((activity.audioService == null)
                        || ((activity.audioService.getPlaylist() != null)
                        && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
                    updateService = false;
                }
                // The modes are read before activity.playlist is replaced, so the saved
                // preference, or without one the old playlist's mode, overrides whatever the
                // loaded playlist carries.
                Playlist.RepeatMode effMode = activity.getEffectiveRepeatMode();
                Playlist.ShuffleMode effShuffle = activity.getEffectiveShuffleMode();
                // The manager hands the result over through a static slot rather than in the
                // broadcast; a null there leaves the current playlist in place.
                Playlist next = Audioplayer_1587428778_e721b1a844_PlaylistManager.getCurrentPlaylist();
                if (next != null) {
                    activity.playlist = next;
                    activity.playlist.repeatMode = effMode;
                    activity.playlist.shuffleMode = effShuffle;
                    // setPlaylistFromManager moves the player's current track onto the new
                    // playlist before the list is redrawn, the icons updated and the playlist
                    // saved back through the manager.
                    activity.setPlaylistFromManager(activity.playlist);
                    activity.refreshTrackList();
                    activity.updateModeIcons();
                    activity.savePlaylist();
                    if (updateService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.startPosition = 0;
                    }
                    // After the swap the controls are refreshed, and a player already paused on
                    // this playlist starts the time blink again.
                    activity.refreshPlaybackUi();
                    if ((activity.audioService != null)
                            && (activity.isPlaylistActive())
                            && (activity.audioService.getState() == AudioService.PlaybackState.Paused)) {
                        activity.startBlink();
                    }
                }
                return;
            }
            // No usable saved playlist: build it again from the resource arrays.
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
                return;
            }
            // Handled like PLAYLIST_LOADED, except that no save is started here, since
            // expandPlaylist asks the manager to save after expanding, and the refresh animation
            // stops even when no playlist came back.
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;
                if ((activity.audioService == null)
                        || ((activity.audioService.getPlaylist() != null)
                        && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
                    updateService = false;
                }
                Playlist.RepeatMode effMode = activity.getEffectiveRepeatMode();
                Playlist.ShuffleMode effShuffle = activity.getEffectiveShuffleMode();
                Playlist next = Audioplayer_1587428778_e721b1a844_PlaylistManager.getCurrentPlaylist();
                if (next != null) {
                    activity.playlist = next;
                    activity.playlist.repeatMode = effMode;
                    activity.playlist.shuffleMode = effShuffle;
                    activity.setPlaylistFromManager(activity.playlist);
                    activity.refreshTrackList();
                    activity.updateModeIcons();
                    if (updateService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.startPosition = 0;
                    }
                }
                activity.stopRefreshAnimation();
                return;
            }
            // Saving needs no UI change.
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            // STATUS must name a PlaylistStatus constant, or valueOf throws. Only ERROR_EXPANDING
            // changes the UI, by stopping the refresh animation.
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.ERROR".equals(action)) {
                String code = intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS");
                if (code != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(code);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Misc Variables
    int appNameResId = -1;
    /**
     * Sound request waiting on a permission step: the code (1 ringtone, 2 notification, 3 alarm)
     * and the track position, both -1 when nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    // Playlist Support
    private PlayerType playerType = PlayerType.STREAM;
    // Playback Support
    private Toast toast = null;
    /**
     * Tint for the main controls; secondaryTint is used for the shuffle and repeat icons when
     * their mode is off. applyThemeColors replaces both from the toolbar theme.
     */
    private int primaryTint = 0xDFFFFFFF;
    private int secondaryTint = 0xDFFFFFFF;
    /**
     * serviceBound is set in onServiceConnected, while bindRequested is set as soon as bindService
     * is called, so onStart and playTrack do not bind a second time while the connection is
     * pending. onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    // Context Menu
    private boolean ringtoneEnabled = true;
    /**
     * Like ringtoneEnabled above, each flag gates both adding its context menu entry and acting on
     * it in onContextItemSelected.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    // Track Info Dialog
    private View infoView;
    /**
     * Vertical scroll of the info dialog, restored by a post in onPrepareDialog and saved across
     * recreation.
     */
    int infoScrollY;
    /**
     * Texts for the info dialog; a null or empty value hides that section in onPrepareDialog.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Track whose info is being fetched while the progress dialog (id 3) shows. It is saved as a
     * Parcelable so a recreated activity restarts the fetch, and cleared when the fetch ends or is
     * cancelled.
     */
    AudioItem pendingItem;
    /**
     * Running fetch task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * Uri of the last live stream whose status page came back missing or without a status line;
     * isNewHtml returns false for it, so the stream is not queried again. volatile makes a write
     * from another thread visible to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog is meant to be shown; cleared by its OK button and by cancel, and
     * saved across recreation.
     */
    boolean showingInfo;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager localBroadcastManager;
    // Menus
    private boolean shareMenuEnabled = true;
    /**
     * True when the playlist is expandable, which keeps the refresh item in the options menu.
     */
    private boolean refreshNeeded;
    /**
     * Refresh item found in onCreateOptionsMenu; null until then, or when refresh is hidden.
     */
    private MenuItem refreshItem;
    /**
     * Set when startRefreshAnimation runs before the menu exists, so onCreateOptionsMenu starts
     * the animation once the item is there.
     */
    private boolean progressPending;
    // Playlist Manager
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * Whether the track resources call for the manager to expand the playlist; decides whether
     * onRestart reloads and onStop saves the playlist through the manager.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both the playlist and the player are ready; onCreate sets it
     * false.
     */
    private boolean autoPlayFirst;
    /**
     * The adapter it holds is an AudioListAdapter, which playTrack and onServiceConnected cast to.
     */
    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;
    // Cache Support
    private boolean cacheBound;
    /**
     * Current CacheSyncTask, started each time the cache service connects and cancelled in onStop.
     */
    private Audioplayer_1587428778_e721b1a844.CacheSyncTask cacheTask;
    // Playlist Support
    private Playlist playlist;
    private CacheBinderState cacheSession;
    // Player
    private AudioService audioService;
    /**
     * On connect, adopts or supplies the player's playlist, refreshes the controls and runs any
     * auto play asked for before the player was bound.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            if ((audioService != null)
                    && (isPlaylistActive())
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                startBlink();
            }
            // If the player already holds a non-empty playlist with the same identity, this
            // activity switches to the player's instance so both share current index and state; if
            // the player holds none or an empty one, it is given ours. A player busy with another
            // playlist is left untouched.
            if ((playlist != null)
                    && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null)
                        && (servicePlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter dataAdapter = (AudioListAdapter) trackList.getAdapter();
                        if (dataAdapter != null) {
                            dataAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // A pending auto play runs here when the player binds after the list was built;
                // refreshTrackList does the same when the list is built after binding. Both clear
                // the request so it runs once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private AudioCacheService cacheService;
    // Cache Service Support
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // On connect, points the cache service at the shared audio_cache.dat, passes it this
        // screen's own cache file name, and starts a CacheSyncTask so the rows reflect the files
        // actually on storage.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteFile("Audioplayer_1587428778_e721b1a844_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1587428778_e721b1a844.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheSession = null;
        }
    };
    /**
     * Whether the next blink tick shows the time; flipped on every tick.
     */
    private boolean progressVisible = false;
    // Blinks the current time while playback is paused
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick alternates the current time between visible and invisible; resetBlink
            // stops the timer and leaves the time visible.
            if (currentTimeView != null) {
                if (progressVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                progressVisible = !progressVisible;
            }
        }
    });
    /**
     * Created while the activity is constructed on the main thread, so the dialog work posted to
     * it from task callbacks runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    // Auto Play Support
    private int autoPlayTrack = -1;
    /**
     * Polls the player once a second while it plays, reposting itself on the seek bar. The chain
     * stops on the first tick that finds the player not playing, and refreshPlaybackUi starts it
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the player has none yet, and the time shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text. With title "Song", artist "Band", no album and year "1999" the detail
     * is "Song (Band, 1999)"; a track with a URL then gets a space and its URI appended. A track
     * without a title falls back to its URI alone. A non-empty result goes through the listening_to
     * string; an empty one stays empty, so that the callers fall back to the app name.
     */
    private String formatNowPlaying(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.title;
            if ((title != null)
                    && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                String detail = null;
                // The parenthesis holds artist, album and year in that order, separated by commas
                // and skipping absent ones; with none of them the detail is the title alone.
                if ((hasArtist) || (hasAlbum) || (hasYear)) {
                    detail = title + " (";
                    if (hasArtist) {
                        detail += artist;
                        if (hasAlbum) {
                            detail += (", " + album);
                        }
                        if (hasYear) {
                            detail += (", " + year);
                        }
                    } else if (hasAlbum) {
                        detail += album;
                        if (hasYear) {
                            detail += (", " + year);
                        }
                    } else if (hasYear) {
                        detail += year;
                    }
                    detail += ")";
                }
                if (detail == null) {
                    detail = title;
                }
                // Only a remote track gets its uri appended; a local file's uri is left out.
                if (!item.isRemote()) {
                    result = detail;
                } else {
                    if (detail.length() > 0) {
                        detail += " ";
                    }
                    result = detail + (item.uri);
                }
            } else {
                // Without a title the uri stands alone, and an empty uri leaves the result empty.
                String path = item.uri;
                if ((path != null)
                        && (path.length() > 0)) {
                    result = item.uri;
                }
            }
        }
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    // Permission Check
    private void setSoundWithPermission(int requestCode, int trackIndex) {
        // The pending values are kept so the rationale dialog and the permission result can finish
        // the request after this method returns. Request codes 1, 2 and 3 map to the ringtone,
        // notification and alarm types.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // When storage permission is missing it is requested, with a rationale dialog first when
        // the system asks for one. In both cases the method returns here and the sound is set
        // later, from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored pendingRequestCode is used as the request code, so
                                // the result maps back to the same sound type.
                                ActivityCompat.requestPermissions(Audioplayer_1587428778_e721b1a844.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // This request code comes back to onRequestPermissionsResult, which repeats the same
            // mapping.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // Permission already granted: set the sound now and clear the pending request.
        switch (requestCode) {
            case 1:
                setSoundAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSoundAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSoundAs(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    // Playlist Support
    private void loadPlaylistIfStale(long staleInterval) {
        // Asks the playlist manager to load the saved JSON playlist, passing staleInterval in
        // milliseconds as its maximum age; the answer comes back to PlaylistManagerReceiver as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.action.LOAD", null, this, Audioplayer_1587428778_e721b1a844_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428778_e721b1a844_playlist.json");
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", staleInterval);
        startService(intent);
    }

    /**
     * Called from the stream info callback. The dialog work is posted to the handler so it runs on
     * the main thread; the progress dialog (id 3) is removed before the info dialog (id 2) opens,
     * with its scroll reset to the top.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, streamInfo);
                    infoScrollY = 0;
                    showingInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void fillTrackInfo(AudioItem item, StreamInfo streamInfo) {
        String shoutcast;
        // Missing stream info, or the empty() value, leaves only the track title and no stream
        // section.
        if ((streamInfo != null)
                && (streamInfo != StreamInfo.empty())) {
            // With a song title, the dialog title is the track title, a blank line, then the song.
            // Example: track "Radio One" playing "Tune" gives "Radio One", an empty line, then
            // "Tune".
            String nl = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                infoTitle = (item.title + nl + nl + streamInfo.getSongTitle());
            } else {
                infoTitle = item.title;
            }
            // A status of 0 reads as offline and any other value as online; the listener counts
            // and the bitrate follow, one per line.
            shoutcast = getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                    + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + nl
                    + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + nl
                    + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + nl
                    + getString(R.string.metadata_bitrate, streamInfo.bitrate);
        } else {
            infoTitle = item.title;
            shoutcast = "";
        }
        infoShoutcast = shoutcast;
        // Stream info carries no artist, album or year, so those sections are hidden.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.description;
    }

    /**
     * Applies the mode to this activity's playlist and to the player's copy, updates the icon,
     * saves the mode under PLAYLIST_MODE and shows message when it is non-empty. Only SHUFFLE
     * reorders anything; SEQUENTIAL only records the mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The player's copy is shuffled only when hasSameOrder says its order differs from
            // ours, or when there is no local playlist to compare with.
            boolean playerShuffled = mode == Playlist.ShuffleMode.SHUFFLE;
            if (playerShuffled) {
                if (this.playlist != null) {
                    playerShuffled = !servicePlaylist.hasSameOrder(this.playlist);
                }
                if (playerShuffled) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously, so getSavedShuffleMode reads the new mode right
                // after.
                editor.commit();
            }
        }
        if ((message != null)
                && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * SHUFFLE keeps the current drawable with the primary tint; SEQUENTIAL and any other value
     * show the plain shuffle drawable in the secondary tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageButton = ((ImageButton) findViewById(R.id.indicator_shuffle));
        if (imageButton != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.secondaryTint;
                    break;
                case SHUFFLE:
                    color = this.primaryTint;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the player and this playlist, updates the icon, saves the mode under
     * REPEAT_MODE for getSavedRepeatMode, and shows message when it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null)
                && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one drawable; OFF, ALL_TRACKS and any other value show the plain
     * repeat drawable. OFF and the default case end with the secondary tint, the other two with
     * the primary.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = ((ImageView) findViewById(R.id.indicator_repeat));
        if (imageView != null) {
            int color;
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.secondaryTint;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.primaryTint;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.primaryTint;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Both buttons share listener, which tells them apart by its which argument; cancelListener
     * runs when the dialog is dismissed without a button.
     */
    private void showPermissionDialog(String title, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(title).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and this activity's
     * playlist is the one in the player. Both buttons are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isActive;
        if ((playing) && (isPlaylistActive())) {
            isActive = true;
        } else {
            isActive = false;
        }
        if (this.playButton == null) {
            this.playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (this.playButton != null) {
            if (!isActive) {
                this.playButton.setVisibility(View.VISIBLE);
            } else {
                this.playButton.setVisibility(View.GONE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            if (!isActive) {
                this.pauseButton.setVisibility(View.GONE);
            } else {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty file name, and an existing file at the
     * path the service builds from that name.
     */
    private boolean isCachedFilePresent(String fileName) {
        return (cacheService != null)
                && (fileName != null)
                && (fileName.length() > 0)
                && (new File(cacheService.getFilePath(fileName)).exists());
    }

    /**
     * False for a null uri and for the last stream recorded as having a bad status page.
     */
    private boolean isNewHtml(String uri) {
        return (uri != null)
                && (!uri.equals(this.lastBadHtml));
    }

    // Permissions Support
    private void requestSettingsPermission(int requestCode, int trackIndex) {
        // Stores the request like setSoundWithPermission, then asks the user to open the system
        // write-settings screen. Returning from that screen reaches onActivityResult with code 50,
        // which resumes the request; declining or cancelling clears it.
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the write-settings page for this package; startActivityForResult
                        // brings control back with code 50.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev145147.app654778"));
                        startActivityForResult(intent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Hands a freshly loaded playlist to the player while keeping the track the player is on. It
     * returns without touching the player when the player holds a different playlist. Example: the
     * player's copy has index -1 but the player is on track "b"; the new playlist is searched for
     * "b" by item, then by uri, and the index found becomes current if valid. When the player
     * holds a playlist, its state is copied onto the new one; a player with none simply receives
     * it.
     */
    private void setPlaylistFromManager(Playlist playlist) {
        if ((this.audioService != null)
                && (playlist != null)) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The callers have already stored the new playlist in this.playlist, so a player
                // copy equal to it needs no index lookup.
                if (!servicePlaylist.equals(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The player copy's index is trusted only when its item is the player's
                    // current item; otherwise the index is looked up in the new playlist, or is -1
                    // when the player has no current item.
                    if ((index == -1)
                            || (!AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))) {
                        AudioItem active = this.audioService.getCurrentItem();
                        if (active != null) {
                            index = playlist.indexOf(active);
                            if (index == -1) {
                                index = playlist.indexOfUri(active.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * Null and empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null)
                && (message.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    // Theme Support
    private void applyThemeColors(int textColor) {
        // A textColor of -1 derives the primary tint from the toolbar theme's primary text color;
        // when the theme has no toolbar_theme attribute the previous primary tint stays. The
        // secondary tint is derived from the primary through the same theme, or equals it without
        // one.
        if (textColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.primaryTint = textColor;
            }
        } else {
            this.primaryTint = textColor;
        }
        this.secondaryTint = this.primaryTint;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.secondaryTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.primaryTint);
        }
        // Main controls and times get the primary tint; shuffle and repeat get the secondary one
        // until updateModeIcons tints whichever mode is on.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.primaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.primaryTint, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.primaryTint);
        }
        TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(this.primaryTint);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.primaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.primaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.secondaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.secondaryTint, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(this.primaryTint);
        }
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid position, not a live stream,
     * and for ringtones phone service. Each failure shows a long toast and starts
     * nothing.
     */
    private void setSoundAs(int position, int soundType) {
        if (isStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if ((!hasPhoneService())
                            && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService does the work from the item, the playlist folder and the
                    // RingtoneManager type; its outcome comes back as a RINGTONE_SET or ERROR
                    // broadcast.
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    serviceIntent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(serviceIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The total time view is looked up once and cached.
     */
    private void setTotalTimeText(String timeText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = ((TextView) findViewById(R.id.time_total));
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(timeText);
        }
    }

    /**
     * Makes index current and, when the adapter has an item there and a player object exists,
     * hands the playlist to the player and starts it with the play action and this index. With no
     * player object nothing starts, so the call only moves the current index.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem item = null;
        // onCreate assigns trackList before onStart binds the player, so it is set on every path
        // into here.
        AudioListAdapter dataAdapter = (AudioListAdapter) this.trackList.getAdapter();
        if (dataAdapter != null) {
            item = dataAdapter.getItem(index);
        }
        if (item != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;
                this.audioService.setAutoResume(false);
                Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", index);
                startService(serviceIntent);
                // Clearing the cached title view makes refreshPlaybackUi treat the title as unset
                // and show the new track's text.
                this.titleView = null;
                // If the player is not yet bound, the same intent is used to bind so
                // onServiceConnected refreshes the controls; otherwise they are refreshed now.
                if (!this.serviceBound) {
                    this.bindRequested = true;
                    bindService(serviceIntent, this.playerConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = ((TextView) findViewById(R.id.time_current));
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }
    }

    /**
     * Builds the analytics event name, audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only these three types have a name; any other value throws IllegalArgumentException, so
     * callers must pass an already mapped type.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
        }
        return getString(resId);
    }

    /**
     * statusText is recorded before the view lookup, so the title survives in saved state even
     * when the view is missing.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = ((TextView) findViewById(R.id.track_title));
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service. A playlist built
     * from only this screen's id, owner class and current modes is stored in the manager first;
     * the manager saves after expanding and answers with PLAYLIST_EXPANDED or an ERROR broadcast,
     * and the refresh animation runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587428778_e721b1a844_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.playlistId = "Audioplayer_1587428778_e721b1a844/playlist_10";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getEffectiveShuffleMode();
        builder.repeatMode = getEffectiveRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1587428778_e721b1a844_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587428778_e721b1a844_track_files);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587428778_e721b1a844_track_titles);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587428778_e721b1a844_track_descriptions);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587428778_e721b1a844_track_types);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428778_e721b1a844_playlist.json");
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the saved scroll. Auto play starts only when the player is stopped, or paused on another
     * playlist, so it never interrupts current playback; example: AutoPlayTrack 4 while this same
     * playlist is paused plays nothing, yet the request is still cleared.
     */
    private void refreshTrackList() {
        if (trackList == null) {
            return;
        }
        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1587428778_e721b1a844));
        } else {
            AudioListAdapter dataAdapter = (AudioListAdapter) trackList.getAdapter();
            if (dataAdapter != null) {
                dataAdapter.setPlaylist(this.playlist);
            }
        }
        restoreListScroll();
        if ((this.playlist != null)
                && (this.audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped())
                        || ((audioService.isPaused())
                        && (!samePlaylist))) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped())
                        || ((audioService.isPaused())
                        && (!samePlaylist))) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Modes live in this shared file; list position and player state go to the activity's own
     * preferences in saveListState.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev145147.app654778.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins. getSavedRepeatMode returns null only when getPrefs does and
     * otherwise defaults to OFF, so the playlist and player fallbacks apply only in that case.
     */
    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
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
     * Same precedence as getEffectiveRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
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

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode mode = null;
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode
            // constant name.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode mode = null;
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Scrolls to the row index saveListState stored, or row 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible, plus the
     * playlist's player state and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Finds the seek bar again after onStop has cleared it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    // Player Support

    private boolean isPlaylistActive() {
        // True only when the player is bound and holds a playlist with this playlist's identity;
        // most playback controls act on the player only then.
        return (audioService != null)
                && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    // Required Permissions for >= M
    private boolean canWriteSettings() {
        // Before Android M writing system settings needs no runtime grant, so the result is true
        // there.
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    // Device Capabilities
    private boolean hasPhoneService() {
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means
        // none, which hides the ringtone entry and blocks setting a ringtone.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null)
                || (tm.getPhoneType()
                != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void startBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    // Storage Validation
    private static boolean isStorageMounted() {
        // External storage must be mounted read-write; read-only storage fails this check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view. Without the item yet, progressPending makes
     * onCreateOptionsMenu start it later.
     */
    private void startRefreshAnimation() {
        boolean delay = true;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            delay = false;
        }
        progressPending = delay;
    }

    /**
     * Collapses the action view and drops any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    /**
     * Rebuilds the controls from the player. With this playlist active the bar is enabled, and
     * once the player is prepared it takes the duration as maximum, the times and title are filled
     * in, and a playing player restarts the one-second updater. Otherwise the bar is disabled,
     * both times read 0:00, the title shows no_track, blinking stops and the rows are redrawn.
     */
    private void refreshPlaybackUi() {
        // Looked up on every call, since onStop clears the cached seek bar.
        seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (seekBar != null) {
            if ((audioService != null)
                    && (isPlaylistActive())) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The player's text replaces the title only when no real title is showing.
                    // Example: after an ERROR broadcast put its message in the title, the message
                    // stays.
                    if ((this.titleView == null)
                            || (this.statusText == null)
                            || (this.statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    String timeString;
                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        timeString = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        timeString = "0:00";
                    }
                    setCurrentTimeText(timeString);
                    int duration = this.audioService.getDuration();
                    String durationString = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                    setTotalTimeText(durationString);
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Only touch changes seek, and only on an active playlist; the time text follows
                // the finger whenever a player exists.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int position, boolean fromTouch) {
                        if (fromTouch) {
                            if (audioService != null) {
                                if (isPlaylistActive()) {
                                    audioService.seekTo(position);
                                }
                                setCurrentTimeText(TimeFormatter.format(position));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlink();
            // trackList is set in onCreate before any call here.
            RecyclerView.Adapter dataAdapter = trackList.getAdapter();
            if (dataAdapter != null) {
                dataAdapter.notifyDataSetChanged();
            }
        }
    }

    // AUDIO Specific
    private void savePlaylist() {
        // The manager reads the playlist from its static slot, so it is stored there before the
        // SAVE request starts.
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.action.SAVE", null, this, Audioplayer_1587428778_e721b1a844_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428778_e721b1a844_playlist.json");
        Audioplayer_1587428778_e721b1a844_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Re-tints both icons from the effective modes rather than from either playlist.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getEffectiveShuffleMode());
        updateRepeatIcon(getEffectiveRepeatMode());
    }

    /**
     * Nothing happens until the time view has been looked up; otherwise the timer stops and the
     * time is left visible.
     */
    private void resetBlink() {
        if ((blinkController != null)
                && (currentTimeView != null)) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A negative position is ignored; any other row plays through playTrack.
     */
    @Override
    public final void onRowClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id carries the track position and its group id the action, which
     * onContextItemSelected reads back: 6 info, 1 ringtone, 2 notification sound, 3 alarm sound, 4
     * share. The info entry is added only when the item exists, and nothing is added for an
     * invalid position.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if ((playlist != null)
                && (playlist.isValidIndex(position))) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneEnabled)
                    && (hasPhoneService())) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Activity title reported to analytics, from the activity title string.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587428778_e721b1a844_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent is reachable only under the "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        return themeValidator.matches(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 is the return from the write-settings screen. If writing is now allowed and a
     * request is pending, it continues through the storage permission step; otherwise the pending
     * request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if ((pendingRequestCode != -1)
                            && (pendingTrackIndex != -1)) {
                        setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the playback bar buttons. prev and next go through the player only while this
     * playlist is active; otherwise they move this playlist's current index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            switch (view.getId()) {
                case R.id.play:
                    // play hands this playlist to the player and starts it at the current index,
                    // or at 0 without a playlist.
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.startPosition = 0;
                        intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (this.audioService != null) {
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (this.audioService != null) {
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    if (isPlaylistActive()) {
                        intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter dataAdapter = this.trackList.getAdapter();
                        if (dataAdapter != null) {
                            dataAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlaylistActive()) {
                        intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    } else if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter dataAdapter = this.trackList.getAdapter();
                        if (dataAdapter != null) {
                            dataAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode mode = getEffectiveShuffleMode();
                    if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each.
                case R.id.indicator_repeat:
                    Playlist.RepeatMode rmode = getEffectiveRepeatMode();
                    switch (rmode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The item id is the track position and the group id the action. An id of -1 and unknown
     * groups go to the superclass, while handled groups return true. Sound groups 1 to 3 first
     * check the write-settings grant and otherwise ask for it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int category = item.getGroupId();
            // Group 6 opens the progress dialog; its onPrepareDialog starts the info fetch for
            // pendingItem.
            if (category == 6) {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.pendingItem = audioItem;
                        showDialog(3);
                    }
                }
            } else {
                switch (category) {
                    case 1:
                        if (this.ringtoneEnabled) {
                            if (canWriteSettings()) {
                                setSoundWithPermission(1, position);
                            } else {
                                requestSettingsPermission(1, position);
                            }
                        }
                        break;
                    case 2:
                        if (this.notificationEnabled) {
                            if (canWriteSettings()) {
                                setSoundWithPermission(2, position);
                            } else {
                                requestSettingsPermission(2, position);
                            }
                        }
                        break;
                    case 3:
                        if (this.alarmEnabled) {
                            if (canWriteSettings()) {
                                setSoundWithPermission(3, position);
                            } else {
                                requestSettingsPermission(3, position);
                            }
                        }
                        break;
                    case 4:
                        if (this.shareEnabled) {
                            Intent sendIntent = null;
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(position);
                                if (audioItem != null) {
                                    String message = formatNowPlaying(audioItem);
                                    // formatNowPlaying gives an empty string for an item with
                                    // neither title nor uri, and the app name is shared instead.
                                    if (message.length() == 0) {
                                        message = getString(R.string.listening_to, AppIdentity.getName(this, this.appNameResId));
                                    }
                                    sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (sendIntent != null) {
                                startActivity(sendIntent);
                            }
                        }
                        break;
                    // Group 11 downloads a cacheable, non-live track and passes a play request
                    // along as the download's autoplay intent. The play request and a playlist
                    // load request are wrapped as PendingIntents, each with a fresh request code
                    // from IdGenerator so they do not match earlier ones.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if ((audioItem != null)
                                    && (audioItem.isCacheable())
                                    && (!audioItem.type.isLiveStream())) {
                                int requestCode = IdGenerator.next();
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.ixlerel.dev145147.app654778.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                                if (this.playlist != null) {
                                    playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_ID", this.playlist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587428778_e721b1a844_PlaylistManager.getActionPrefix());
                                if ((title != null)
                                        && (!title.isEmpty())) {
                                    playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1587428778_e721b1a844_PlaylistManager.createLoadIntent(this, "Audioplayer_1587428778_e721b1a844_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                PendingIntent playPI = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (playPI != null) {
                                    // A bound cache service takes the request directly; otherwise
                                    // the cache service is started with an intent carrying the
                                    // same uri and play request.
                                    if (this.cacheService != null) {
                                        this.cacheService.enqueueDownload(audioItem.uri, false, true, playPI);
                                    } else {
                                        Intent dlIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        dlIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                                        dlIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", true);
                                        dlIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT", playPI);
                                        startService(dlIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                    break;
                                }
                                // Reached only when PendingIntent.getService returned null.
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    // Group 12 downloads a cacheable, non-live track without autoplay, through the
                    // bound service or a started one.
                    case 12:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if ((audioItem != null)
                                    && (audioItem.isCacheable())
                                    && (!audioItem.type.isLiveStream())) {
                                if (this.cacheService == null) {
                                    Intent dlIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    dlIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                                    dlIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                                    startService(dlIntent);
                                } else {
                                    this.cacheService.startDownload(audioItem.uri);
                                }
                            }
                        }
                        break;
                    // Group 13 cancels a download, and only through a bound cache service.
                    case 13:
                        if ((this.playlist != null)
                                && (this.cacheService != null)) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                this.cacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    // Groups 14 and 15 both play the track.
                    case 14:
                    case 15:
                        playTrack(position);
                        getEventName();
                        getActivityTitleForAnalytics();
                        break;
                    // Groups 16 and 17 pause or stop, and only when the track is the player's
                    // current one in this playlist.
                    case 16:
                        if ((this.audioService != null)
                                && (this.playlist != null)
                                && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
                                && (this.playlist.isCurrentIndex(position))) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if ((this.audioService != null)
                                && (this.playlist != null)
                                && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
                                && (this.playlist.isCurrentIndex(position))) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    // Group 18 rewinds to 0: the player seeks when the track is current, and the
                    // cache service's stored progress for the track is reset when that service is
                    // bound. The rows are redrawn only if something changed.
                    case 18:
                        if ((this.audioService != null)
                                && (this.playlist != null)) {
                            boolean changed = false;
                            if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
                                    && (this.playlist.isCurrentIndex(position))) {
                                this.audioService.startPosition = 0;
                                this.audioService.setAutoResume(false);
                                this.audioService.seekTo(0);
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getUri(position), 0);
                                }
                                changed = true;
                            } else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(position), 0);
                                changed = true;
                            }
                            if (changed) {
                                RecyclerView.Adapter dataAdapter = this.trackList.getAdapter();
                                if (dataAdapter != null) {
                                    dataAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Group 19 deletes the track's cached file, through the bound service or by
                    // starting it with a DELETE intent.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                if (this.cacheService == null) {
                                    Intent deleteIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                                    startService(deleteIntent);
                                } else {
                                    this.cacheService.deleteCachedFile(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the controls and list and restores dialog and menu state, then gets the playlist:
     * built directly from the resource arrays when it is not expandable, otherwise by asking the
     * manager to load the saved copy. If the manager is already busy, its broadcast delivers the
     * playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean foundInfo = false;
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1587428778_e721b1a844_activity_title);
        ViewStub uiStub = (ViewStub) findViewById(R.id.music_controls);
        if (uiStub != null) {
            uiStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout instead of the
            // stub's.
            uiStub.setInflatedId(View.NO_ID);
            View uiView = uiStub.inflate();
            if (uiView == null) {
                uiStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = ((ImageButton) findViewById(R.id.prev));
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = ((ImageButton) findViewById(R.id.next));
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = ((ImageButton) findViewById(R.id.indicator_shuffle));
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = ((ImageButton) findViewById(R.id.indicator_repeat));
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.trackList = ((RecyclerView) findViewById(R.id.recycler));
        // Row changes do not resize the list, which lets RecyclerView skip relayout of the list
        // itself on item updates.
        this.trackList.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.trackList.setLayoutManager(this.layoutManager);
        if (this.appNameResId == -1) {
            this.appNameResId = AppIdentity.getNameResId(this);
        }
        // Keys match onSaveInstanceState. A saved pendingItem means an info fetch was running, and
        // it restarts when dialog 3 is prepared again.
        if (savedInstanceState != null) {
            this.showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = ((AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"));
            if (this.pendingItem != null) {
                foundInfo = true;
            }
            this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.infoYear = savedInstanceState.getString("TrackInfoYear");
            this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A non-negative AutoPlayTrack starts that track once the list and the player are both
            // ready.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayFirst = false;
        if (!Audioplayer_1587428778_e721b1a844_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587428778_e721b1a844_track_types, R.array.Audioplayer_1587428778_e721b1a844_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                long staleInterval;
                // staleInterval is 0 when the info dialog was open or its fetch pending, and
                // 86400000 ms, one day, otherwise.
                if ((this.showingInfo)
                        || (foundInfo)) {
                    staleInterval = 0L;
                } else {
                    staleInterval = 86400000L;
                }
                loadPlaylistIfStale(staleInterval);
            } else {
                // A non-expandable playlist is built here from the four resource arrays and shown
                // at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.playlistId = "Audioplayer_1587428778_e721b1a844/playlist_10";
                builder = builder.fromResources(this, R.array.Audioplayer_1587428778_e721b1a844_track_files, R.array.Audioplayer_1587428778_e721b1a844_track_titles, R.array.Audioplayer_1587428778_e721b1a844_track_descriptions, R.array.Audioplayer_1587428778_e721b1a844_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getEffectiveShuffleMode();
                builder.repeatMode = getEffectiveRepeatMode();
                builder.ownerClassName = getClass().getName();
                this.playlist = builder.build();
                refreshTrackList();
            }
        } else {
            // The manager is already loading or expanding, so its broadcast will deliver the
            // playlist. On a fresh start the menu flags are derived here; after recreation they
            // came from the saved state.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587428778_e721b1a844_track_types, R.array.Audioplayer_1587428778_e721b1a844_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Audioplayer_1587428778_e721b1a844_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = ((LinearLayout) findViewById(R.id.contentAdLayout));
        AdLoader.loadContentAd(this, adLayout);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 takes the tints from the toolbar theme until onToolbarSwatchReady supplies a text
        // color.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows the track info and dialog 3 the fetch progress. showDialog reuses a dialog
     * once created and calls onPrepareDialog on each show; removeDialog(3) drops the progress
     * dialog so the next request builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.infoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        showingInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        showingInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog pdBar = new ProgressDialog(this);
                dialog = pdBar;
                pdBar.setMessage(getString(R.string.getting_track_info));
                pdBar.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog, so the next request starts
                // from scratch.
                pdBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is pinned to the action bar. The refresh item is kept only when the playlist
     * can be refreshed, and a deferred refresh animation starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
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
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, adLayout);
    }

    /**
     * Cancels a running info fetch and drops the pending item and the player reference.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Returns true for handled items; the shuffle items leave done false, so the superclass also
     * sees them after the mode has changed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = false;
        switch (item.getItemId()) {
            default:
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                done = true;
                break;
            // The scroll position is saved before an expansion rebuilds the list.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                done = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    done = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    done = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    done = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                done = true;
                break;
            // With a prepared player the text is its now-playing text, unless that is no_track,
            // followed by the uri for a remote track; otherwise this playlist's current track is
            // formatted. An empty result falls back to the app name.
            case R.id.share:
                String sendText = "";
                if ((this.audioService != null)
                        && (this.audioService.isPrepared())) {
                    String title = this.audioService.getNowPlayingText();
                    if ((title != null)
                            && (title.length() > 0)
                            && (!title.equals(getString(R.string.no_track)))) {
                        sendText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if ((currentItem != null)
                            && (currentItem.isRemote())) {
                        if (sendText.length() > 0) {
                            sendText += " ";
                        }
                        sendText = sendText + currentItem.uri;
                    }
                } else if ((this.playlist != null)
                        && (this.playlist.getCurrentIndex() != -1)) {
                    AudioItem currentItem = this.playlist.getCurrentItem();
                    sendText = formatNowPlaying(currentItem);
                }
                if (sendText.length() == 0) {
                    sendText = getString(R.string.listening_to, AppIdentity.getName(this, this.appNameResId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                startActivity(sendIntent);
                done = true;
                break;
        }
        return done || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the list scroll, player state and current index each time the screen leaves the
        // foreground.
        super.onPause();
        saveListState();
        this.retainingConfig = false;
    }

    /**
     * Runs on every showDialog. For dialog 2 it fills the sections, hiding each one whose text is
     * empty; for dialog 3 it starts the fetch whose callback replaces the progress dialog with
     * dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View horizontalLine;
        TextView textView;
        switch (id) {
            case 2:
                // The title falls back to track_has_no_title when empty.
                if ((this.showingInfo)
                        && (this.infoView != null)) {
                    textView = (TextView) this.infoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String titleText;
                        if ((this.infoTitle != null)
                                && (this.infoTitle.length() > 0)) {
                            titleText = this.infoTitle;
                        } else {
                            titleText = getString(R.string.track_has_no_title);
                        }
                        textView.setText(titleText);
                    }
                    View header = this.infoView.findViewById(R.id.artist_heading);
                    horizontalLine = this.infoView.findViewById(R.id.artist_line);
                    textView = (TextView) this.infoView.findViewById(R.id.artist_text);
                    if ((this.infoArtist != null)
                            && (this.infoArtist.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.infoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = this.infoView.findViewById(R.id.album_heading);
                    horizontalLine = this.infoView.findViewById(R.id.album_line);
                    textView = (TextView) this.infoView.findViewById(R.id.album_text);
                    if ((this.infoAlbum != null)
                            && (this.infoAlbum.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.infoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = this.infoView.findViewById(R.id.year_heading);
                    horizontalLine = this.infoView.findViewById(R.id.year_line);
                    textView = (TextView) this.infoView.findViewById(R.id.year_text);
                    if ((this.infoYear != null)
                            && (this.infoYear.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.infoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = this.infoView.findViewById(R.id.shoutcast_heading);
                    horizontalLine = this.infoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) this.infoView.findViewById(R.id.shoutcast_text);
                    if ((this.infoShoutcast != null)
                            && (this.infoShoutcast.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.infoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = this.infoView.findViewById(R.id.description_heading);
                    horizontalLine = this.infoView.findViewById(R.id.description_line);
                    textView = (TextView) this.infoView.findViewById(R.id.description_text);
                    if ((this.infoDescription == null) || (this.infoDescription.length() <= 0)) {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    } else {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (horizontalLine != null) {
                            horizontalLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.infoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The saved scroll is applied in a post, after the new text has been
                            // laid out.
                            final ScrollView scrollView = (ScrollView) this.infoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, infoScrollY);
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
                break;
            case 3:
                // The fetcher depends on the item: a live stream queries its status page, an asset
                // is read from the app's assets, and anything else is read from its uri.
                final AudioItem audioItem = this.pendingItem;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // A stream with a known bad status page skips the query and shows the
                        // dialog with only its title and description.
                        if (isNewHtml(audioItem.uri)) {
                            this.pendingItem = audioItem;
                            StreamInfoTask.PlaybackListener streamListener = new StreamInfoTask.PlaybackListener() {
                                @Override
                                public void onStreamInfo(StreamInfo streamInfo) {
                                    showTrackInfo(audioItem, streamInfo);
                                }

                                @Override
                                public void onStatus(String uri, int code) {
                                    // A missing status page (STATUS_NOT_FOUND) or one with no status
                                    // line (STATUS_BAD_REPLY) is not asked for again.
                                    if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND) {
                                        lastBadHtml = uri;
                                    }
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                            this.infoTask = streamTask;
                            streamTask.execute(audioItem.uri);
                            return;
                        }
                        showTrackInfo(audioItem, StreamInfo.empty());
                        return;
                    }
                    this.pendingItem = audioItem;
                    InfoCallback listener = new InfoCallback() {
                        @Override
                        public void onTrackDetails(TrackDetails details) {
                            // A null result is replaced by a new TrackDetails, and an empty tag
                            // title falls back to the track's own title; the progress dialog is
                            // then removed and dialog 2 opened.
                            TrackDetails tags = details != null ? details : new TrackDetails();
                            String title = tags.title, album = tags.album, artist = tags.artist, year = tags.year;
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                            infoTitle = (title != null && title.length() > 0) ? title : audioItem.title;
                            infoAlbum = album;
                            infoArtist = artist;
                            infoYear = year;
                            infoShoutcast = "";
                            infoDescription = audioItem.description;
                            infoScrollY = 0;
                            showingInfo = true;
                            showDialog(2);
                        }
                    };
                    // Asset paths are prefixed with the playlist folder when one is set. Example:
                    // folder "music" and uri "a.mp3" open music/a.mp3.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.infoTask = assetTask;
                        try {
                            String uri = audioItem.uri;
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            String filePath;
                            if ((folder != null)
                                    && (!"".equals(folder))) {
                                filePath = folder + "/" + uri;
                            } else {
                                filePath = uri;
                            }
                            assetTask.execute(getAssets().openFd(filePath));
                            return;
                        } catch (IOException ie) {
                            // An unreadable asset still opens the info dialog, with the track's
                            // own title and description and no tags.
                            ie.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        fillTrackInfo(audioItem, null);
                                        infoScrollY = 0;
                                        showingInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                    this.infoTask = remoteTask;
                    remoteTask.execute(audioItem.uri);
                    return;
                }
                // With no pending item there is nothing to fetch, so the progress dialog is
                // removed from a post.
                if (this.handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Checks the submenu entries that match the effective shuffle and repeat modes; any repeat
     * mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeMenu = menu.findItem(R.id.shuffle_mode);
        if (modeMenu != null) {
            SubMenu modeSubMenu = modeMenu.getSubMenu();
            if (modeSubMenu != null) {
                Playlist.ShuffleMode mode = getEffectiveShuffleMode();
                int menuId = (mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem item = modeSubMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        modeMenu = menu.findItem(R.id.repeat_mode);
        if (modeMenu != null) {
            SubMenu modeSubMenu = modeMenu.getSubMenu();
            if (modeSubMenu != null) {
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                int menuId;
                switch (repeatMode) {
                    default:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = modeSubMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the ones setSoundWithPermission used, mapped to the same sound
     * types. A denied or empty result sets nothing, and the pending request is cleared for every
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For an expandable playlist coming back to the foreground: an EXPANDED status from the
     * manager expands it again, and a SAVED one reloads the saved copy with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1587428778_e721b1a844_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Flags that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys mirror those read in onCreate. The dialog scroll is read from the live view only
     * while the info dialog shows; otherwise no scroll is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingInfo);
        if ((this.showingInfo)
                && (this.infoView != null)) {
            View sv = this.infoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.infoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.infoTitle);
        outState.putString("TrackInfoAlbum", this.infoAlbum);
        outState.putString("TrackInfoArtist", this.infoArtist);
        outState.putString("TrackInfoYear", this.infoYear);
        outState.putString("TrackInfoShoutcast", this.infoShoutcast);
        outState.putString("TrackInfoDescription", this.infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the player and cache services and registers the three receivers, each only when not
     * already done, then refreshes the controls from whatever player reference is held until the
     * connection arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if ((!this.serviceBound)
                && (!this.bindRequested)) {
            this.bindRequested = true;
            // BIND_AUTO_CREATE creates the player service if needed; PLAYER_TYPE 0 is the value
            // the play requests also send.
            Intent intent = new Intent("com.ixlerel.dev145147.app654778.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
            bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, stops the
     * cache sync, unbinds both services and unregisters every receiver. The cached views are
     * dropped so the next lookups find them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ((this.playlistExpandable)
                && (!Audioplayer_1587428778_e721b1a844_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if ((this.serviceBound) || (this.bindRequested)) {
            // Unbinding also covers a bind that was requested but has not connected yet.
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        // onServiceConnected starts the blink again if the service is still paused.
        resetBlink();
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // -1 means no background color, so the controls' background stays as it was. The text color
        // goes on to applyThemeColors, where -1 has the same meaning.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlLayout != null) {
                controlLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
}
