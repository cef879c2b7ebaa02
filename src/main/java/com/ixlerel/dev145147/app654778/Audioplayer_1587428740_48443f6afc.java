/*
 * Runs a music player screen that lists a playlist in a RecyclerView, binds to AudioService for
 * playback and to AudioCacheService for downloads, and drives playback by sending intents built
 * from the service's own play, pause, stop, next and previous actions. The playlist is built
 * straight from resource arrays, or, when Playlist.isExpandable says so, by a playlist manager
 * service that loads, expands and saves it as JSON and reports back through local broadcasts.
 * Broadcasts from the playback service update the title, seek bar, time labels and play or pause
 * buttons, while a one-second progress loop and a blink timer animate the current time. Binding
 * and receiver registration happen in onStart and are undone in onStop, so UI updates from the
 * services only arrive while the activity is started. Per-track context actions set ringtones
 * through a write-settings then storage permission chain, share text, download, cache, reset or
 * delete tracks, and fetch track info into dialogs.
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

/**
 * Acts as its own click listener for the control buttons and as the row-click and track-menu
 * listener that AudioListAdapter receives in updateRecyclerAdapter.
 */
public class Audioplayer_1587428740_48443f6afc extends AndromoActivity implements View.OnClickListener, AudioListAdapter.RowClickListener, AudioListAdapter.TrackMenuListener {
    private static boolean initialized = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the current theme matches
     * "material".
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Holds -1 until onCreate resolves it through AppIdentity; the share actions use it for the
     * fallback "listening to" text that names the app.
     */
    int appNameResId = -1;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private Playlist playlist;
    private AudioService audioService;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected RecyclerView recyclerView;
    /**
     * Runs on the seek bar's message queue and reposts itself every 1000 ms while the service
     * reports isPlaying, so the loop ends by itself once playback pauses or stops.
     * refreshPlayerControls starts a new loop when it finds the service playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int seekProgress = audioService.getCurrentPosition();
                // getCurrentPosition returns -1 when there is no position; the label then shows
                // "0:00" while the bar is handed the raw value.
                if (seekProgress != -1) {
                    seekBar.setProgress(seekProgress);
                    setCurrentTimeText(TimeFormatter.format(seekProgress));
                } else {
                    seekBar.setProgress(seekProgress);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Repeat again after a delay
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };
    /**
     * True when the tracks come through the playlist manager service rather than straight from
     * resources. It survives recreation through the saved state and decides whether onRestart
     * reloads and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    private CacheBinderState pendingCacheState;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheSyncTask;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private View trackInfoView;
    private int lastRotation = -1;
    /**
     * These track info fields feed dialog 2 in onPrepareDialog. showTrackInfo fills them, and
     * onSaveInstanceState and onCreate carry them across recreation under the TrackInfo keys.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched. It is saved as "GettingTrackInfo", and a non-null
     * value after recreation lets the progress dialog start the fetch again.
     */
    AudioItem pendingTrackItem;
    /**
     * The running details fetch. Cancelling the progress dialog or destroying the activity cancels
     * it and drops the reference.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewBadHtml compares live stream uris against this value; a uri equal to it skips the
     * network fetch and shows empty stream info. The field is volatile, so a write from any thread
     * is seen by the next read.
     */
    volatile String lastBadHtml;
    /**
     * Together with pendingTrackIndex this remembers a set-as-sound request across the permission
     * dialogs and screens; -1 in both means nothing is pending. Request codes 1, 2 and 3 mean
     * ringtone, notification and alarm.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private boolean needsAutoPlay;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Connecting stores the service, refreshes the controls, resumes the blink for a paused
     * session of this playlist, reconciles the playlists of activity and service and then performs
     * any pending auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through serviceRef; the null checks below cover a
            // get() that yields no service.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlayerControls();

            // onStop stops the blink, so a session that is still paused on this playlist has to
            // restart it here.
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // A non-empty service playlist that isSamePlaylist as the local one replaces the local
            // object, so activity and service share one current index and state. An empty or
            // missing service playlist receives the local one instead. A different non-empty list
            // stays in place on the service.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(servicePlaylist)) { // Update playlist from service's
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }

                // autoPlayIndex comes from the "AutoPlayTrack" intent extra. It is played once and
                // reset to -1, so a later reconnect does not start the track again.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    needsAutoPlay = false;
                } else if (needsAutoPlay) {
                    playTrack(0);
                    needsAutoPlay = false;
                }
            }
            // The indicators are redrawn from the saved preferences, which are read before the
            // playlist or service values.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * Connecting stores the cache service, selects audio_cache.dat as its current file, passes
     * this screen's own cache file name to mergeAndDeleteFile, and then starts a CacheSyncTask to
     * reconcile the cache states with the playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteFile("Audioplayer_1587428740_48443f6afc_cache.dat");
            // A new task starts on every connect; onStop cancels the current one and drops it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587428740_48443f6afc.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingCacheState = null;
        }
    };
    /**
     * serviceBound is set on connect, serviceBinding as soon as a bind is requested. onStart binds
     * only when both are false, and onStop unbinds when either is true, so a bind still in flight
     * is also undone.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists and restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * Set when a refresh spinner is requested before the refresh menu item exists.
     * onCreateOptionsMenu starts the spinner once the item is found, and stopRefreshSpinner clears
     * the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * These flags start true and are not reassigned here; they gate the context menu entries and
     * the matching actions in onContextItemSelected.
     */
    private boolean allowRingtone = true;
    private boolean allowNotificationSound = true;
    private boolean allowAlarmSound = true;
    private boolean allowShare = true;
    private boolean showShareAction = true;
    private MenuItem refreshMenuItem;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each tick flips currentTimeView between visible and invisible. titleBlinkVisible starts
     * false, so the first tick hides the time and the next one shows it again.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * One Toast is reused by showToast, so repeated mode changes replace its text instead of
     * queuing separate toasts.
     */
    private Toast toast = null;
    private boolean titleBlinkVisible = false; // Used by the blinker
    /**
     * Created with the activity, so the runnables posted by showTrackInfo and onPrepareDialog run
     * on the thread that created the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Index of a track to start once the service and playlist are ready; -1 means none.
     * onServiceConnected and updateRecyclerAdapter both consume it.
     */
    private int autoPlayIndex = -1;
    /**
     * Both tints are replaced by applyThemeColors in onCreate. normalTint colours the transport
     * controls, texts and switched-on indicators; activeTint colours indicators that are switched
     * off.
     */
    private int normalTint = 0xDFFFFFFF;
    private int activeTint = 0xDFFFFFFF;
    private int toolbarColor;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * as "StatusText", and several handlers compare it with the no_track string before overwriting
     * the title.
     */
    private String statusText;
    protected LinearLayoutManager layoutManager;
    /**
     * True while the track info dialog should be showing. The OK button and cancelling clear it,
     * and a true value restored in onCreate also makes the playlist load pass a max age of 0.
     */
    boolean showingTrackInfo;

    /**
     * Builds the share text for one item inside the listening_to format. With a title present, the
     * fields that are set follow in brackets in album, artist, genre order. For example, title
     * "Song", no album, artist "Ann" and genre "Pop" give "Song (Ann, Pop)". A uri is appended
     * after a space only when isRemote allows it. Without a title the uri alone is used. A
     * null item, or one with neither title nor uri, gives "", so that the callers fall back to
     * the app name.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                nowPlayingText = title;

                String album = item.album;
                String artist = item.artist;
                String genre = item.genre;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                // A comma goes before a field only when an earlier field was written, so the
                // brackets never start with a comma; title "Song" with only genre "Pop" gives
                // "Song (Pop)".
                if (hasAlbum || hasArtist || hasGenre) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasArtist) { // Album yes, artist yes
                            nowPlayingText += ", " + artist;
                            if (hasGenre) {
                                nowPlayingText += ", " + genre;
                            }
                        } else { // Album yes, artist no
                            if (hasGenre) {
                                nowPlayingText += ", " + genre;
                            }
                        }
                    } else // Album no
                    if (hasArtist) { // Album no, artist yes
                        nowPlayingText += artist;
                        if (hasGenre) {
                            nowPlayingText += ", " + genre;
                        }
                    } else { // Album no, artist no
                        if (hasGenre) {
                            nowPlayingText += genre;
                        }
                    }
                    nowPlayingText += ")";
                }

                // The uri is added even when no fields were bracketed: title "Song" with remote
                // uri u gives "Song u".
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }

        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Yields "audio_event": "Audio" lowercased with "_event" appended.
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport buttons act through the service only once it is bound. Previous and next fall back
     * to moving the local index when the service is playing another list or none.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        // Play hands the local playlist to the service and asks it to start at the playlist's
        // current index, or at 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                // The command travels as an intent whose action and component come from the
                // service itself, so startService delivers it even though the service is also
                // bound.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                startService(intent);
                analyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this list it moves to the previous track. Otherwise only the
            // local index moves, and the rows are redrawn to reflect it.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE. setShuffleMode updates both lists, the
            // indicator and the saved mode, and toasts the given text.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Each tap moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
            switch (getRepeatMode()) {
                case OFF: // Change to Repeat one track only
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK: // Change to Repeat all tracks
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS: // Change to Off - no repetition
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The item id carries the track position and the group id selects the action;
     * onCreateTrackContextMenu adds groups 1 to 4 and 6 with that pairing. Handled groups return
     * true; unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Group 6 asks for track info. The item is stored before showDialog(3), because
        // onPrepareDialog reads pendingTrackItem to start the fetch.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingTrackItem = audioItem; // Save this in case the activity dies
                    showDialog(3);
                }
            }
            return true;
        }

        boolean logEvent = false;
        switch (groupId) {
            // Ringtone, notification and alarm first need write-settings access. The request code
            // 1, 2 or 3 is kept until the storage permission step maps it to its sound type.
            case 1: // Set as ringtone
                if (allowRingtone) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;

            case 2: // Set as notification sound
                if (allowNotificationSound) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;

            case 3: // Set as alarm sound
                if (allowAlarmSound) {
                    if (canWriteSettings()) {
                        setAsSoundWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;

            case 4: // Share track
                if (allowShare) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String nowPlayingText = buildNowPlayingText(audioItem);
                            // buildNowPlayingText gives "" for an item without title and uri, so
                            // the share text falls back to naming the app.
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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

            case 11: // Cache item and play it once downloaded
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Only cacheable items that are not live streams can be downloaded; other
                    // items are ignored without a message.
                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from IdGenerator. The
                        // platform treats pending intents that differ only in extras as the same
                        // one, so a shared code would reuse an earlier track's extras.
                        int requestCode = IdGenerator.next();
                        String title = audioItem.title;
                        // The auto-play intent carries what a later PLAY needs: the track index,
                        // the playlist id, the manager's action prefix, the title when present and
                        // a pending LOAD intent for the saved JSON playlist.
                        Intent autoPlay = new Intent("com.ixlerel.dev145147.app654778.audio.action.PLAY", null, this, AudioService.class);
                        autoPlay.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", itemId);
                        autoPlay.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            autoPlay.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_ID", playlist.id);
                        }
                        autoPlay.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587428740_48443f6afc_PlaylistManager.getActionPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            autoPlay.putExtra("com.ixlerel.dev145147.app654778.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1587428740_48443f6afc_PlaylistManager.createLoadIntent(this, "Audioplayer_1587428740_48443f6afc_playlist.json");
                        autoPlay.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(
                                this, IdGenerator.next(), loadIntent, 0
                        ));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, autoPlay, 0);
                        if (autoPlayIntent != null) {
                            // With the cache service bound the download is queued directly;
                            // otherwise a DOWNLOAD intent carries the same uri and auto-play
                            // intent to the service.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            // logEvent makes the shared analytics calls after the switch run for
                            // this action and for the play actions only.
                            logEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12: // Download item (to cache store)
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Without a bound cache service the download goes through a DOWNLOAD
                        // intent with auto-play off.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.startDownload(audioItem.uri);
                        }
                    }
                }
                break;

            case 13: // Cancel downloading item
                // Cancelling needs the bound cache service; without it the request is dropped.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 14:
            case 15: // Play item
                playTrack(itemId);
                logEvent = true;
                break;

            case 16: // Pause playing item
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track, so a menu on another row leaves playback alone.
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case 17: // Stop playing item
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case 18: // Reset item to point zero
                if ((audioService != null) && (playlist != null)) {
                    boolean changed = false;
                    // For the track that is playing, playback seeks to 0 and the saved progress
                    // for its uri is cleared. For any other track only the saved progress is
                    // cleared, which needs the bound cache service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) { // While not playing anything
                        audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        changed = true;
                    }

                    // Rows are redrawn only when a progress value was reset, so the list shows the
                    // cleared position.
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19: // Delete downloaded item from the local cache store
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Without a bound cache service the delete is sent as a DELETE intent for
                        // the item's uri.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        if (logEvent) {
            analyticsEventName();
            getActivityTitleForAnalytics();
        }
        return true;
    }

    /**
     * The order matters: the broadcast manager must exist before onStart registers receivers, and
     * the buttons and RecyclerView must exist before any playlist is shown. The saved state is
     * restored before the playlist source is chosen, because it changes the max age passed to
     * loadPlaylist.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1587428740_48443f6afc_activity_title);

        // The controls layout is inflated into the stub; a failed inflate hides the stub.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        // Buttons may already be cached, so each is looked up only when its field is still null.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppIdentity.getNameResId(this);
        }

        boolean startInfo = false;
        if (icicle != null) {
            // startInfo becomes true when a track info dialog was showing or a details fetch was
            // still pending before recreation.
            startInfo = showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBadHtml = icicle.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                startInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // Read Intent parameters
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves -1, which means no auto-play.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        needsAutoPlay = false;
        // While the manager is busy loading or expanding, its result arrives later as a broadcast,
        // so nothing is started here. Otherwise an expandable playlist is loaded from JSON and a
        // plain one is built at once from the resource arrays.
        if (!Audioplayer_1587428740_48443f6afc_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587428740_48443f6afc_track_types, R.array.Audioplayer_1587428740_48443f6afc_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normal starts accept a saved playlist up to 86400000 ms, one day, old; after
                // recreation with track info pending, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !startInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.playlistId = "Audioplayer_1587428740_48443f6afc/playlist_9";
                Playlist.PlaylistBuilder resourceBuilder = builder
                        .fromResources(this, R.array.Audioplayer_1587428740_48443f6afc_track_files, R.array.Audioplayer_1587428740_48443f6afc_track_titles, R.array.Audioplayer_1587428740_48443f6afc_track_descriptions, R.array.Audioplayer_1587428740_48443f6afc_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                // The resource playlist takes the saved shuffle and repeat modes, which
                // getShuffleMode and getRepeatMode read from preferences first.
                playlist = resourceBuilder.build();
                updateRecyclerAdapter();
            }
        } else {
            // Only a fresh start recomputes expandability here; after recreation the restored
            // flags are kept.
            if (icicle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587428740_48443f6afc_track_types, R.array.Audioplayer_1587428740_48443f6afc_track_files);
            }
            if (Audioplayer_1587428740_48443f6afc_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load content ad
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Passing -1 makes applyThemeColors take its colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info and dialog 3 shows progress while the info is fetched. Both are
     * managed dialogs, so onPrepareDialog fills or starts them each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept because onPrepareDialog and onSaveInstanceState look
                // up its fields and scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                // Progress shown while getting track info
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling stops the fetch, clears the pending item and removes dialog 3, so the
                // next request builds a fresh dialog; this happens only while a task is running.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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
     * Share is shown as an action or removed, and refresh is kept only for expandable playlists. A
     * spinner requested before the menu existed starts once the refresh item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content ad
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The fetch is cancelled and the service reference dropped so neither outlives the activity.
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
     * Items that set itemResolved return true; the rest, including the shuffle items here, also go
     * to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemResolved = false;

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.refresh:
                itemResolved = true;
                // The scroll position is saved before expanding, because the refreshed list is
                // scrolled back to it in updateRecyclerAdapter.
                saveListScroll();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.share:
                String nowPlaying = "";
                // A prepared service supplies the now-playing text, unless it equals the no_track
                // string, with the uri appended for remote items. Otherwise the playlist's current
                // item is used, and an empty result falls back to naming the app.
                if ((audioService != null) && audioService.isPrepared()) {
                    String audioTitle = audioService.getNowPlayingText();
                    if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, audioTitle);
                    }
                    AudioItem playingItem = audioService.getCurrentItem();
                    if (playingItem != null && playingItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += playingItem.uri;
                    }
                } else {
                    if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                        nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(sendIntent);
                itemResolved = true;
                break;

            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode mode;
                if (itemId == R.id.shuffle_mode_on) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
                setShuffleMode(mode, null);
                break;

            case R.id.repeat_mode_off:
            case R.id.repeat_mode_single:
            case R.id.repeat_mode_all:
                // Repeat modes change only when a playlist exists; without one the item is left to
                // the base class.
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    if (itemId == R.id.repeat_mode_single) {
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    } else if (itemId == R.id.repeat_mode_all) {
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    }
                    setRepeatMode(repeatMode, null);
                    itemResolved = true;
                }
                break;

            case R.id.goto_current_track:
                // Just pop "No current track"
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemResolved = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                itemResolved = true;
                break;

            default:
                break;
        }

        return itemResolved || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position, player state and current index are stored on every pause, so
        // restoreListScroll can put the list back later.
        saveListScroll();
        retainingInstance = false;
    }

    /**
     * Runs each time a managed dialog is shown, including when one is restored after recreation.
     * For dialog 2 it fills the fields; for dialog 3 it starts the details fetch for
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) { // Track info
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    String trackTitle = trackInfoTitle;
                    // A missing or empty title shows the track_has_no_title string instead.
                    if ((trackTitle == null) || (trackTitle.length() == 0)) {
                        trackTitle = getString(R.string.track_has_no_title);
                    }
                    title.setText(trackTitle);
                }

                View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each field shows its heading, divider and text only when its value is non-empty;
                // otherwise all three are hidden, so no empty section appears.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHead = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                View yearHead = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                View descriptionHead = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHead != null) {
                        descriptionHead.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        // Restore scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHead != null) {
                        descriptionHead.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) { // Getting track info
            final AudioItem track = pendingTrackItem;
            if (track != null) {
                // Live streams are fetched only when their uri differs from lastBadHtml; a
                // repeated uri shows at once with StreamInfo.empty(), which gives just the title
                // and description.
                if (track.type.isLiveStream()) {
                    if (isNewBadHtml(track.uri)) {
                        pendingTrackItem = track;
                        Audioplayer_1587428740_48443f6afc_ItemFetchListener callback = new Audioplayer_1587428740_48443f6afc_ItemFetchListener(this, track);
                        trackInfoTask = new StreamInfoTask(callback);
                        ((StreamInfoTask) trackInfoTask).execute(track.uri);
                    } else {
                        showTrackInfo(track, StreamInfo.empty());
                    }
                } else {
                    pendingTrackItem = track;
                    Audioplayer_1587428740_48443f6afc_ItemDetailsCallback callback = new Audioplayer_1587428740_48443f6afc_ItemDetailsCallback(this, track);
                    // Assets are opened under the playlist's folder when it has one: folder
                    // "music" with uri "a.mp3" opens "music/a.mp3".
                    if (track.isAsset()) {
                        trackInfoTask = new AssetInfoTask(callback);
                        try {
                            String assetFilename = track.uri;
                            String filename;
                            String folder = playlist != null ? playlist.folder : null;
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + assetFilename;
                            } else {
                                filename = assetFilename;
                            }
                            ((AssetInfoTask) trackInfoTask).execute(getAssets().openFd(
                                    filename
                            ));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Audioplayer_1587428740_48443f6afc_ItemDetailsRunnable(this, track));
                            }
                        }
                    } else {
                        trackInfoTask = new RemoteInfoTask(callback);
                        ((RemoteInfoTask) trackInfoTask).execute(track.uri);
                    }
                }
            } else {
                // With no pending item the failure runnable is posted, so the progress dialog does
                // not wait for a task that never started.
                if (handler != null) {
                    handler.post(new Audioplayer_1587428740_48443f6afc_DetailsFailedRunnable(this));
                }
            }
        }
    }

    /**
     * The submenu items that match the current modes are checked each time the menu opens, using
     * the saved values first.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the correct shuffle menu item
        MenuItem shuffleControl = menu.findItem(R.id.shuffle_mode);
        if (shuffleControl != null) {
            SubMenu shuffleMenu = shuffleControl.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem shuffleItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on
                );
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        // Check the correct repeat menu item
        MenuItem repeatControl = menu.findItem(R.id.repeat_mode);
        if (repeatControl != null) {
            SubMenu repeatMenu = repeatControl.getSubMenu();
            if (repeatMenu != null) {
                int itemId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }
                MenuItem repeatItem = repeatMenu.findItem(itemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1, 2 and 3 map to ringtone, notification and alarm, and act only when the first result
     * is a grant. The pending request is cleared after every result, including codes passed to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
     * Only expandable playlists are refreshed. The manager status picks the step: EXPANDED expands
     * again, and SAVED reloads the JSON with a one-day, 86400000 ms, max age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1587428740_48443f6afc_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(java.util.concurrent.TimeUnit.DAYS.toMillis(1));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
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

    /**
     * The keys match the ones onCreate reads. The dialog scroll is captured only while track info
     * is showing; otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View trackView = trackInfoView.findViewById(R.id.scrollview);
            if (trackView != null) {
                trackInfoScrollY = trackView.getScrollY();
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

    /**
     * Binding to the playback service starts only when neither bound nor binding, and the bind
     * intent's START action goes to the service with player type 0. The receivers are registered
     * once per start and removed in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev145147.app654778.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Register for playback-related local broadcasts
        if (audioServiceReceiver == null) {
            // Local broadcasts reach only receivers in this process; this one takes state, text,
            // position, track and error updates from the playback service.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register for "set ringtone" local broadcasts
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register for playlist-related local broadcasts
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The controls are refreshed at once, since the service may already be bound from an
        // earlier start.
        refreshPlayerControls();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audioplayer_1587428740_48443f6afc_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind still in flight, so playbackConnection never stays
        // registered after a stop.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // onServiceConnected starts the blink again if the service is still paused.
        stopBlinking();
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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

        // Dropping these views makes the next update look them up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    /**
     * Negative positions, such as a row without a position, are ignored.
     */
    @Override
    public final void onRowClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry uses the track position as item id and a group id that onContextItemSelected maps
     * to the action. The ringtone entry appears only on devices with telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587428740_48443f6afc_activity_title);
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
     * The parent is reachable only when the theme checker matches "material".
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.matches(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes from requestWriteSettingsPermission. The result code is ignored: the
     * write permission is checked again, and when granted the storage permission step runs for the
     * pending request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1)) {
                    setAsSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int titleTextColor) {
        // -1 means no swatch colour; the controls keep their background and only the tints are
        // updated.
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(titleTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Shuffle off uses activeTint with the shuffle icon. Shuffle on keeps the current drawable and
     * uses normalTint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL: // i.e. Off
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE: // i.e. On
                    shuffleIndicator.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one icon; OFF and ALL_TRACKS use the plain repeat icon, told
     * apart by tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF: // i.e. no repeat
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
                    break;

                default: // i.e. Off is default
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setAsSound(int index, int type) {
        // type must be a RingtoneManager type that getSoundTypeName knows. The checks run in order:
        // external storage mounted, playlist present, index valid, not a live stream, and, for a
        // ringtone, a device with telephony. Each failure shows a toast instead.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void setAsSoundWithPermission(int requestCode, int index) {
        // The request is recorded before asking, because the answer reaches
        // onRequestPermissionsResult with only the request code, and requestCode doubles as that
        // code. With the permission already granted, the sound is set at once and the pending
        // request cleared.
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a confirm dialog comes first. OK requests the permission
            // with the pending code; Cancel, other buttons or dismissing the dialog clear the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1587428740_48443f6afc.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode
                                );
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode
                );
            }
        } else {
            // Codes 1, 2 and 3 map to ringtone, notification and alarm; other codes do nothing.
            switch (requestCode) {
                case 1:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The view is looked up once and cached; onStop does not clear this one.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The mode goes to the service, the local playlist, the indicator and the REPEAT_MODE
     * preference, in that order. commit writes synchronously, so getRepeatMode reads the new value
     * at once.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String indicatorText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if ((indicatorText != null) && (indicatorText.length() > 0)) {
            showToast(indicatorText);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String indicatorText) {
        // Shuffles the local list, then the service's list unless hasSameOrder reports it
        // already follows the local order. The mode is stored under PLAYLIST_MODE.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // Without a local playlist the service's list is always reshuffled.
                if ((playlist != null) ? !audioPlaylist.hasSameOrder(playlist) : true) {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if ((indicatorText != null) && (indicatorText.length() > 0)) {
            showToast(indicatorText);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is recorded even when the title view cannot be found, so the saved state and
     * later comparisons still see the latest text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private String getSoundTypeName(int type) {
        int stringId;
        // Only these three types are valid; anything else throws IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringId);
    }

    /**
     * Empty or null text shows nothing. The single Toast is created lazily and has its text
     * replaced before each show.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A placeholder playlist with this screen's id, modes and owner is published to the manager
     * first. The EXPAND intent then names the resource arrays and the JSON file and asks for a
     * save afterwards. The result returns as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        // Call playlist manager service to expand the list
        Intent expandIntent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1587428740_48443f6afc_PlaylistManager.class);

        // Setup playlist
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.playlistId = "Audioplayer_1587428740_48443f6afc/playlist_9";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = this.getClass().getName();
        Audioplayer_1587428740_48443f6afc_PlaylistManager.setCurrentPlaylist(builder.build());

        // Specify desired resources
        expandIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_files);
        expandIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_titles);
        expandIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587428740_48443f6afc_track_types);
        expandIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428740_48443f6afc_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Request expanding playlist
        startService(expandIntent);

        startRefreshSpinner();
    }

    /**
     * maxAgeMillis is passed through to the manager as MAX_AGE_MILLISECS; the answer arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Call playlist manager service to load media items from JSON file
        Intent loadIntent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.action.LOAD", null, this, Audioplayer_1587428740_48443f6afc_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428740_48443f6afc_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        // Request playlist loading
        startService(loadIntent);
    }

    /**
     * Without a refresh menu item yet, the request is remembered in startProgressWhenReady and
     * started by onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        boolean delayedSpinner = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            delayedSpinner = false;
        }
        startProgressWhenReady = delayedSpinner;
    }

    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * True only when both exist and the service holds the same playlist as this screen.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    /**
     * Before API 23 no write-settings permission exists, so writing is treated as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
     * absent.
     */
    private boolean hasTelephony() {
        boolean enabled = true;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * The request is recorded first. OK opens the system write-settings screen for this package
     * with request code 50, and onActivityResult resumes from there. Cancel, other buttons or
     * dismissing clear the request.
     */
    private void requestWriteSettingsPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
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
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * The first completely visible row is stored, with -1, meaning none, stored as 0. The
     * playlist's player state and current index are stored with it in the activity's private
     * preferences.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int visibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (visibleIndex == -1) {
                visibleIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", visibleIndex);
                    if (playlist != null) {
                        prefsEditor.putString("playerState", playlist.playerState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the stored row, 0 when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int visibleIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(visibleIndex);
            }
        }
    }

    /**
     * This named preferences file holds the shuffle and repeat modes under PLAYLIST_MODE and
     * REPEAT_MODE.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.ixlerel.dev145147.app654778.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored name goes through valueOf, so it must match a ShuffleMode constant;
     * setShuffleMode stores mode.name(). The default is SEQUENTIAL.
     */
    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getAppPreferences();
        return (prefs != null) ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getAppPreferences();
        return (prefs != null) ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * The saved preference wins. The playlist, then the service, then SEQUENTIAL are used only
     * when the preferences come back null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readSavedShuffleMode();
        return mode != null ? mode : ((playlist != null) ? playlist.shuffleMode : ((audioService != null) ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL));
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readSavedRepeatMode();
        return mode != null ? mode : ((playlist != null) ? playlist.repeatMode : ((audioService != null) ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF));
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A null uri counts as not new, so no fetch starts for it.
     */
    private boolean isNewBadHtml(String uri) {
        return (uri != null) && !uri.equals(lastBadHtml);
    }

    /**
     * Called with fetched stream details or with StreamInfo.empty(). The fetch state is cleared at
     * once, and the dialog work is posted to the handler's thread.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // info is compared with StreamInfo.empty() by identity, so only that object
                    // means no stream data. For item title "Radio" and stream title "Jazz", the
                    // title becomes "Radio", two line separators, then "Jazz". Status 0 reads as
                    // offline, and any other value as online.
                    if ((info != null) && (info != StreamInfo.empty())) {
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = (info.getSongTitle().length() > 0) ? (item.title + lineSeparator + lineSeparator + info.getSongTitle()) : item.title;

                        trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // The fields the dialog does not use for this item are blanked, so values from
                    // an earlier track are not shown.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * With -1, normalTint comes from the toolbar theme's primary text colour, and stays unchanged
     * when the theme cannot be resolved. Any other value is used directly. activeTint then becomes
     * the theme's secondary text colour derived from normalTint, or equals normalTint without a
     * theme.
     */
    private void applyThemeColors(int titleTextColor) {
        if (titleTextColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                titleTextColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
                normalTint = titleTextColor;
            }
        } else {
            normalTint = titleTextColor;
        }
        activeTint = normalTint;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            activeTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, themeId), normalTint);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }

        TextView audioTitle = (TextView) findViewById(R.id.track_title);
        if (audioTitle != null) {
            audioTitle.setTextColor(normalTint);
        }

        TextView audioTime = (TextView) findViewById(R.id.time_current);
        if (audioTime != null) {
            audioTime.setTextColor(normalTint);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(normalTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(normalTint);
        }
    }

    /**
     * The local index moves first. Playback is requested only when the adapter has an item at that
     * position and the service is known. A service that is not bound is bound with the same PLAY
     * intent; a bound one has its controls refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", position);
            startService(intent);
            // The title view is looked up again on the next update
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlayerControls();
            }
        }
    }

    /**
     * With the service playing this playlist, the seek bar is enabled and synced and a seek
     * listener is attached. Otherwise the bar, times, title and buttons are reset to their idle
     * state, the blink stops and the rows are redrawn.
     */
    private void refreshPlayerControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The bar's maximum is the track duration, so progress values are positions in
                    // the same unit as getCurrentPosition.
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when the view was dropped, no text was set or it
                    // shows no_track, so an error or status message stays in place.
                    if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    String positionText;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTimeText(positionText);
                    int duration = audioService.getDuration();
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while this playlist is playing; the label
                        // follows the drag either way.
                        if (fromUser && (audioService != null)) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Aligns a newly loaded playlist with what the service is playing, then hands it to the
     * service. Both callers pass the field playlist itself, so a service list equal to it skips
     * the index matching.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    // A service playing a different playlist is left untouched and keeps its own
                    // list.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service list's current index does not point at the item actually
                    // playing, the index is found in the new list by item, then by uri. For
                    // example, a playing uri u at position 3 of the new list gives index 3.
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied, so the rows of the new list show the service's
                // current state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reconciles each playlist row's cache entry with the files on storage and with the current
     * playback. It runs in the background and asks for a redraw when anything changed. The
     * activity field must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1587428740_48443f6afc activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean change = false;
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                boolean cacheEnabled = CacheSettings.isStorageAvailable();
                boolean isAutoCacheEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistsEqual = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, a placeholder from AudioItem.empty()
                    // stands in as the item that rows are compared with.
                    AudioItem audioItem = playlistsEqual ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int id = 0;
                    change = false;
                    int itemCount = activity.playlist.size();
                    while ((id < itemCount) && !isCancelled()) {
                        AudioItem item = activity.playlist.getItem(id);
                        if (item != null) {
                            String uri = item.uri;
                            boolean matched = item.isSameAs(audioItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A marked entry is unmarked when cache storage is unavailable or
                                // its file is missing.
                                if (cacheItem.marked) {
                                    boolean fileFound = false;
                                    if (cacheEnabled && (activity.audioCacheService != null)) {
                                        if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                            File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                            if (file.exists()) {
                                                fileFound = true;
                                            }
                                        }
                                    }
                                    if (!fileFound) {
                                        activity.audioCacheService.setMarked(uri, false);
                                        change = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileFound = false;
                                    if (cacheEnabled && (activity.audioCacheService != null)) {
                                        if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                            File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                            if (file.exists()) {
                                                fileFound = true;
                                            }
                                        }
                                    }
                                    if (fileFound) {
                                        activity.audioCacheService.setMarked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    change = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued cacheable items that are not live
                                // streams start downloading here.
                                if (isAutoCacheEnabled && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!playlistsEqual || !matched) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        change = true;
                                    }
                                }
                            }
                            // The current item of this playlist gets STREAMING, PLAYING or PAUSED
                            // from the service's live state.
                            if (playlistsEqual) {
                                if (matched) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                        }
                                        change = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                        change = true;
                                    }
                                }
                            }
                        }
                        id += 1;
                    }
                } else {
                    // Without a service only the file checks run; playback states are left as they
                    // are.
                    int id = 0;
                    change = false;
                    int itemCount = activity.playlist.size();
                    while ((id < itemCount) && !isCancelled()) {
                        AudioItem item = activity.playlist.getItem(id);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                boolean fileFound;
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.marked) {
                                    fileFound = false;
                                    if (cacheEnabled && (activity.audioCacheService != null)) {
                                        if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                            File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                            if (file.exists()) {
                                                fileFound = true;
                                            }
                                        }
                                    }
                                    // continue skips the increment at the bottom of the loop, so
                                    // the index is advanced here first.
                                    if (fileFound) {
                                        id += 1;
                                        continue;
                                    }
                                    activity.audioCacheService.setMarked(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        id += 1;
                                        continue;
                                    }
                                    fileFound = false;
                                    if (cacheEnabled && (activity.audioCacheService != null)) {
                                        if ((cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)) {
                                            File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                            if (file.exists()) {
                                                fileFound = true;
                                            }
                                        }
                                    }
                                    if (fileFound) {
                                        activity.audioCacheService.setMarked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // change is set for every downloaded entry that reaches this
                                // point, whether or not its state was altered.
                                change = true;
                            }
                        }
                        id += 1;
                    }
                }
            }
            // The boolean is boxed into the Object result and unboxed as a Boolean in
            // onPostExecute.
            return change;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // A cancelled task never touches the list, so a redraw cannot follow onStop.
            if (!isCancelled()) {
                if (changed && (activity.recyclerView != null)) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced: the service receives the new
                // list when it has no list or its list matches the old local one.
                boolean updateService = (audioService != null) ?
                        (audioService.getPlaylist() != null ?
                                audioService.getPlaylist().isSamePlaylist(playlist) :
                                true) :
                        false;
                // The saved modes override whatever the loaded playlist carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1587428740_48443f6afc_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateRecyclerAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded playlist is saved again through the manager after syncing.
                    savePlaylist();
                    // audioService is non-null here, because updateService is false whenever it
                    // is null.
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerControls();

                    if ((audioService != null) && isPlayingCurrentPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt by expanding from resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = (audioService != null) ?
                        (audioService.getPlaylist() != null ?
                                audioService.getPlaylist().isSamePlaylist(playlist) :
                                true) :
                        false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1587428740_48443f6afc_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateRecyclerAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when no playlist came back.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf requires the status extra to name a PlaylistStatus constant; only
                    // ERROR_EXPANDING is acted on.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Every update is ignored unless the service is playing this screen's playlist.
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
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button and clears the time, and takes the title
                    // from the service when it is known.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    // Stopped clears the title only when it does not already show no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle(""); // Reset title
                        }
                        break;

                    // Playing refreshes the controls, which also restarts the one-second progress
                    // loop.
                    case Playing:
                        refreshPlayerControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused makes the current time blink until a later Preparing, Playing or
                    // Stopped state, refreshPlayerControls or onStop calls stopBlinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    default:
                        break;
                }

                // Any state change redraws the rows, since their look depends on the playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A stopped service blanks a real title instead of
                // showing the new text.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = ""; // Remove title
                        }
                    }
                }
                setTrackTitle(nowPlayingText);

            } else if ("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev145147.app654778.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    /**
     * The pause button shows only when playing is reported and this playlist is the one playing;
     * otherwise play shows. Exactly one of the two is visible when both exist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = false;
        if (isPlaying) {
            if (isPlayingCurrentPlaylist()) {
                playing = true;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the saved
     * scroll. A pending auto-play runs only when the service is stopped, or paused on a different
     * playlist.
     */
    private void updateRecyclerAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1587428740_48443f6afc));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        // Auto-play refreshed or newly downloaded list
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayIndex >= 0) {
                boolean currentPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !currentPlaying)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (needsAutoPlay) {
                boolean currentPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !currentPlaying)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending the method returns before needsAutoPlay is reset.
                return;
            }
            needsAutoPlay = false;
        }
    }

    /**
     * The playlist is published to the manager's static slot first, because the SAVE intent names
     * only the file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428740_48443f6afc.PlaylistManager.action.SAVE", null, this, Audioplayer_1587428740_48443f6afc_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428740_48443f6afc_playlist.json");
        Audioplayer_1587428740_48443f6afc_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Visibility is reset, so a blink stopped while hidden does not leave the time invisible;
     * nothing happens before the time view has been looked up.
     */
    private void stopBlinking() {
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
}
