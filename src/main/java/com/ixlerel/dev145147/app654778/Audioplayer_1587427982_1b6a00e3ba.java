/*
 * Shows a fixed playlist of audio tracks with a transport bar (play, pause, previous, next, seek,
 * shuffle and repeat) and keeps that bar in step with a bound playback service. The list is either
 * built at once from four resource arrays or obtained from a playlist manager service that loads a
 * saved JSON file or expands the arrays. The manager reports back by local broadcasts, and
 * PlaylistManagerReceiver turns them into a new local list, a hand-over to the player, and a
 * redraw. onStart binds the player and cache services and registers the receivers, and onStop
 * saves, unbinds, unregisters and drops cached views, so most state is rebuilt on every start. The
 * fields playlist, audioService and audioCacheService are shared by connection callbacks,
 * receivers, menu handlers and the background CacheSyncTask. Per-track context actions set a track
 * as a system sound through a permission chain, fetch track info into dialogs 3 and 2, share a
 * text, and drive cache downloads.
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
 * Playlist screen with playback controls. It binds to AudioService for playback and to
 * AudioCacheService for downloads, and loads or expands its list through its playlist manager
 * service.
 */
public class Audioplayer_1587427982_1b6a00e3ba extends AndromoActivity implements
        View.OnClickListener, AudioListAdapter.RowClickListener, AudioListAdapter.TrackMenuListener {

    private static boolean initialized = true;
    /**
     * One checker is shared by every instance. isParentReachable asks it whether this screen runs
     * under the "material" theme.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Re-read from PodcastPreferences on every onStart, so a change made on another screen is
     * picked up when this one comes back.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Holds the last background colour from onToolbarSwatchReady other than -1. It is painted onto
     * the controls bar.
     */
    private int toolbarColor;
    /**
     * Created lazily by showToast and then reused for every later message.
     */
    private Toast toast = null;
    /**
     * The default is ARGB white with alpha 0xDF. Play, pause, previous, next, the title and both
     * time texts are tinted with it until applyToolbarColor replaces it.
     */
    private int toolbarTextColor = 0xDFFFFFFF;
    /**
     * Tint for the shuffle and repeat icons while they are off. applyToolbarColor copies the text
     * colour into it and may then take the theme's secondary text colour instead.
     */
    private int iconColor = 0xDFFFFFFF;

    /**
     * Mirrors the text last given to setTrackTitle, even when the view was missing. It is saved
     * across recreation, and several paths compare it with no_track to decide whether the title
     * may be replaced.
     */
    private String statusText;
    /**
     * serviceBound is set when the player connection arrives and cleared on disconnect or in
     * onStop. bindingPending marks a bind call that was made, and onStop unbinds when either flag
     * is set, then clears both.
     */
    private boolean serviceBound = false;
    private boolean bindingPending = false;

    /**
     * These flags gate the matching context-menu entries and are checked again in
     * onContextItemSelected. showShareAction decides whether the toolbar share action is kept at
     * all.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * Stays -1 until onCreate resolves the application name resource. It feeds the "listening to"
     * fallback text used when sharing.
     */
    int appLabelRes = -1;

    /**
     * All three receivers below are registered on this local manager in onStart and removed in
     * onStop, so they only see broadcasts sent inside this process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * A new task is made each time the cache service connects, and onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The fetch behind the info dialog. It is cancelled when the progress dialog is cancelled and
     * in onDestroy, and cleared by showTrackInfo or by a failed asset open.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Content view of dialog 2. It is inflated once in onCreateDialog and filled again in
     * onPrepareDialog each time the dialog is shown.
     */
    private View trackInfoView;
    /**
     * The item whose info was asked for. It is non-null while a fetch is pending and is saved as
     * GettingTrackInfo, so onCreate knows a track-info request was interrupted.
     */
    AudioItem trackInfoItem;
    /**
     * Vertical scroll offset of the info dialog's scroll view. It is saved while the dialog shows
     * and reapplied after the description is laid out.
     */
    int trackInfoScrollY;
    /**
     * Marked volatile because it can be read off the main thread. isNewHtml compares a uri with
     * it, and it is saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * The five texts below, together with trackInfoTitle, feed the sections of dialog 2.
     * setTrackInfo fills them and onSaveInstanceState keeps them, so the dialog can be rebuilt
     * after rotation without fetching again.
     */
    String trackInfoYear;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from the moment dialog 2 is shown until its OK button or a cancel. It is saved, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * True when the resource arrays describe a list that the manager has to expand. It enables the
     * refresh action, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Consumed together with autoPlayTrack. When set, track 0 is played the first time both the
     * list and the service exist, and the flag is then cleared.
     */
    private boolean restorePending;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Saved across recreation, so a spinner requested before a rotation comes back once the new
     * menu exists.
     */
    private boolean progressWhenReady;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item is kept. It is true whenever the
     * list is expandable.
     */
    private boolean needRefreshAction;
    /**
     * -1 means no track is to be auto-played.
     */
    private int autoPlayTrack = -1;

    /**
     * The recycler and its linear layout manager are set up in onCreate. The manager is also used
     * to save and restore the first visible row.
     */
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    /**
     * The list this screen shows. It can be swapped for the service's own object on connect, or
     * for a loaded or expanded list from the manager, so other code must re-read this field and
     * not keep its own reference.
     */
    private Playlist playlist;
    /**
     * Only non-null when the menu kept the refresh item. The spinner is shown by expanding its
     * action view.
     */
    private MenuItem refreshMenuItem;
    private CacheBinderState trackInfoLoader;

    /**
     * These views are looked up lazily and cached. onStop nulls trackTitleView and seekBar so the
     * next start looks them up again.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Taken from the service binder on connect. onDestroy nulls audioService, and many handlers
     * check it for null before use.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * -1 means no permission request is pending. It is always cleared together with
     * pendingTrackIndex.
     */
    private int pendingRequestCode = -1;
    /**
     * The track index whose sound a permission flow will set. It travels with pendingRequestCode
     * from the first request through the dialogs and results.
     */
    private int pendingTrackIndex = -1;
    /**
     * Each blink tick applies the current value to the time view and then flips it, so the view
     * alternates between visible and invisible.
     */
    private boolean titleBlinkOn = false;
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate. It stays -1 when no default display is returned.
     */
    private int lastRotation = -1;

    /**
     * Connection to AudioService. On connect, the screen and the service settle on one playlist.
     * Then a pending auto-play or restore is started, and the mode indicators are redrawn.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a ServiceBinder, or this cast throws ClassCastException. The
            // checks below still allow audioService to be null.
            Audioplayer_1587427982_1b6a00e3ba.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1587427982_1b6a00e3ba.this.serviceBound = true;
            // The controls are redrawn from the service's state before any playlist hand-over, so
            // they reflect what the service was doing on connect.
            Audioplayer_1587427982_1b6a00e3ba.this.refreshPlaybackUi();
            // Only a service paused on this same list makes the time blink. A service paused on
            // another list leaves the time steady.
            if (Audioplayer_1587427982_1b6a00e3ba.this.audioService != null && Audioplayer_1587427982_1b6a00e3ba.this.isPlayingThisPlaylist() && Audioplayer_1587427982_1b6a00e3ba.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1587427982_1b6a00e3ba.this.startTimeBlink();
            }

            // A hand-over needs both a local list and a service. Without a local list, the
            // auto-play and restore flags wait for refreshPlaylistView.
            if (Audioplayer_1587427982_1b6a00e3ba.this.playlist != null && Audioplayer_1587427982_1b6a00e3ba.this.audioService != null) {
                Playlist servicePlaylist = Audioplayer_1587427982_1b6a00e3ba.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service already plays a matching list, the screen adopts the
                    // service's object instead of its own copy. Current index and playback state
                    // then come from the service.
                    if (Audioplayer_1587427982_1b6a00e3ba.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Audioplayer_1587427982_1b6a00e3ba.this.playlist = servicePlaylist;
                        // Every hand-over, whether this screen adopts the service's list or pushes
                        // its own, zeroes startPosition and turns auto-resume off before the
                        // possible playTrackAt below.
                        Audioplayer_1587427982_1b6a00e3ba.this.audioService.startPosition = 0;
                        Audioplayer_1587427982_1b6a00e3ba.this.audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) Audioplayer_1587427982_1b6a00e3ba.this.playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or missing service list is replaced by this screen's list. No track
                    // starts from this alone, only if auto-play or restore is pending.
                    Audioplayer_1587427982_1b6a00e3ba.this.audioService.setPlaylist(Audioplayer_1587427982_1b6a00e3ba.this.playlist);
                    Audioplayer_1587427982_1b6a00e3ba.this.audioService.startPosition = 0;
                    Audioplayer_1587427982_1b6a00e3ba.this.audioService.setAutoResume(false);
                }

                // An explicit AutoPlayTrack from the launching intent wins over a plain restore.
                // Both flags are cleared so a later reconnect does not start playback again.
                if (Audioplayer_1587427982_1b6a00e3ba.this.autoPlayTrack >= 0) {
                    Audioplayer_1587427982_1b6a00e3ba.this.playTrackAt(Audioplayer_1587427982_1b6a00e3ba.this.autoPlayTrack);
                    Audioplayer_1587427982_1b6a00e3ba.this.autoPlayTrack = -1;
                    Audioplayer_1587427982_1b6a00e3ba.this.restorePending = false;
                } else if (Audioplayer_1587427982_1b6a00e3ba.this.restorePending) {
                    Audioplayer_1587427982_1b6a00e3ba.this.playTrackAt(0);
                    Audioplayer_1587427982_1b6a00e3ba.this.restorePending = false;
                }
            }

            // The icons are drawn from the saved modes whether or not a hand-over happened,
            // because the saved preferences win over list and service.
            Audioplayer_1587427982_1b6a00e3ba.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // audioService keeps its reference here. Only the bound flag drops, and onStart uses
            // that flag to decide whether to bind again.
            Audioplayer_1587427982_1b6a00e3ba.this.serviceBound = false;
        }
    };
    /**
     * Connection to AudioCacheService. The shared cache file is loaded first, and then this
     * screen's own cache file is merged in.
     */
    private boolean cacheBound;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Audioplayer_1587427982_1b6a00e3ba.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1587427982_1b6a00e3ba.this.cacheBound = true;
            Audioplayer_1587427982_1b6a00e3ba.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1587427982_1b6a00e3ba.this.audioCacheService.mergeAndDeleteFile("Audioplayer_1587427982_1b6a00e3ba_cache.dat");
            Audioplayer_1587427982_1b6a00e3ba.this.cacheSyncTask = new CacheSyncTask();
            Audioplayer_1587427982_1b6a00e3ba.this.cacheSyncTask.activity = Audioplayer_1587427982_1b6a00e3ba.this;
            // execute runs doInBackground on a worker thread and onPostExecute back on the main
            // thread, where the rows are redrawn if anything changed.
            Audioplayer_1587427982_1b6a00e3ba.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // trackInfoLoader is dropped with the cache service.
            Audioplayer_1587427982_1b6a00e3ba.this.cacheBound = false;
            Audioplayer_1587427982_1b6a00e3ba.this.trackInfoLoader = null;
        }
    };
    // Toggles the current time display on and off while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Nothing toggles until the time view has been looked up. The blink can therefore be
            // started before the view is known without failing.
            if (Audioplayer_1587427982_1b6a00e3ba.this.currentTimeView != null) {
                Audioplayer_1587427982_1b6a00e3ba.this.currentTimeView.setVisibility(Audioplayer_1587427982_1b6a00e3ba.this.titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
                Audioplayer_1587427982_1b6a00e3ba.this.titleBlinkOn = !Audioplayer_1587427982_1b6a00e3ba.this.titleBlinkOn;
            }

        }
    });
    /**
     * Polls the position once a second and stops itself once the service is no longer playing. A
     * position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1587427982_1b6a00e3ba.this.audioService != null && Audioplayer_1587427982_1b6a00e3ba.this.seekBar != null) {
                int position = Audioplayer_1587427982_1b6a00e3ba.this.audioService.getCurrentPosition();
                if (position != -1) {
                    Audioplayer_1587427982_1b6a00e3ba.this.seekBar.setProgress(position);
                    Audioplayer_1587427982_1b6a00e3ba.this.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    // A position of -1 is passed on to the seek bar as it is. Only the text is
                    // replaced by "0:00".
                    Audioplayer_1587427982_1b6a00e3ba.this.seekBar.setProgress(position);
                    Audioplayer_1587427982_1b6a00e3ba.this.setCurrentTimeText("0:00");
                }

                if (Audioplayer_1587427982_1b6a00e3ba.this.audioService.isPlaying()) {
                    Audioplayer_1587427982_1b6a00e3ba.this.seekBar.postDelayed(Audioplayer_1587427982_1b6a00e3ba.this.progressUpdater, 1000L);
                }

            }
        }
    };

    /**
     * Builds the "listening to" text. A title with details becomes "title (album, artist, year)",
     * leaving out empty parts. For example, title "Intro" with artist "Band" gives "Intro (Band)".
     * A stream URL is appended after a space. With no title the uri is used. With no item, or
     * neither title nor uri, the result is empty, so that the callers fall back to the app label.
     */
    private String buildNowPlayingText(AudioItem item) {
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
                // With album "A", no artist and year "1999", the title "T" becomes "T (A, 1999)".
                // Artist and year each follow the album after a comma.
                if (hasAlbum || hasArtist || hasYear) {
                    String details = title + " (";
                    if (hasAlbum) {
                        details = details + album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }

                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasArtist) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + artist;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }

                    title = details + ")";
                }

                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        // listening_to is a format string that takes the assembled text as its argument. An empty
        // result is returned as "" without formatting.
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
    }

    /**
     * Sets a track as ringtone (1), notification sound (2) or alarm sound (3). These are request
     * codes, not ringtone types. The code and track index are kept in the pending fields until the
     * permission flow ends. Every path that ends the flow resets both to -1.
     */
    private void setTrackAsSound(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        // Without the storage permission held, the request is then
        // made either behind an explanation dialog or directly.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to request the permission. The pending values
                        // must survive until onRequestPermissionsResult reads them.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1587427982_1b6a00e3ba.this.pendingRequestCode = -1;
                                Audioplayer_1587427982_1b6a00e3ba.this.pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending code doubles as the permission request code, so
                                // onRequestPermissionsResult can tell which of the three sounds
                                // was asked for.
                                ActivityCompat.requestPermissions(Audioplayer_1587427982_1b6a00e3ba.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audioplayer_1587427982_1b6a00e3ba.this.pendingRequestCode);
                                break;
                            default:
                                Audioplayer_1587427982_1b6a00e3ba.this.pendingRequestCode = -1;
                                Audioplayer_1587427982_1b6a00e3ba.this.pendingTrackIndex = -1;
                        }

                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1587427982_1b6a00e3ba.this.pendingRequestCode = -1;
                        Audioplayer_1587427982_1b6a00e3ba.this.pendingTrackIndex = -1;
                    }
                };
                // The dialog only explains the need. The actual request is made from its positive
                // button, which keeps the pending values intact.
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), clickListener, cancelListener);
            } else {
                // The request code passed here comes back in onRequestPermissionsResult, which
                // maps it to the ringtone type.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4. getRingtoneTypeName
            // throws for type 3, so the request code cannot be passed through unchanged.
            switch (requestCode) {
                case 1:
                    this.setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    this.setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    this.setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            }

            // When the permission is already held, the flow ends here, so both pending values are
            // reset straight after the sound is set.
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
        }

    }

    /**
     * Asks the manager to load the JSON playlist, passing the maximum age in milliseconds.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The intent names the manager class explicitly, so only it receives LOAD.
        // PlaylistManagerReceiver listens for the LOADED and NOT_LOADED outcomes.
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.action.LOAD", null, this, Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587427982_1b6a00e3ba_playlist.json");
        // A list saved longer ago than this age is not used as it is. onCreate passes 0 while
        // track info is being restored and 24 hours otherwise.
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Called from a fetch listener. The UI work is posted to the handler, so the dialogs are
     * switched on the main thread.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo result) {
        // The task and item are cleared at once, before the post. A cancel of the progress dialog
        // in between therefore finds no task and leaves the dialog to removeDialog below.
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed before the info fields are filled and dialog
                    // 2 is shown, so the two dialogs never appear together.
                    Audioplayer_1587427982_1b6a00e3ba.this.removeDialog(3);
                    Audioplayer_1587427982_1b6a00e3ba.this.setTrackInfo(item, result);
                    // New info always opens at the top. Only a restored dialog reuses a saved
                    // offset.
                    Audioplayer_1587427982_1b6a00e3ba.this.trackInfoScrollY = 0;
                    Audioplayer_1587427982_1b6a00e3ba.this.showingTrackInfo = true;
                    // showDialog triggers onPrepareDialog with id 2, which copies the fields set
                    // just above into the dialog's views.
                    Audioplayer_1587427982_1b6a00e3ba.this.showDialog(2);
                    Audioplayer_1587427982_1b6a00e3ba.this.isNewHtml(item.uri);
                }
            });
        }

    }

    /**
     * StreamInfo.empty() is compared by identity, as a "no data" marker. With data, the stream
     * title follows the track title after a blank line, and the status lines are joined with the
     * platform line separator. Artist, album and year are always cleared, so their sections stay
     * hidden.
     */
    private void setTrackInfo(AudioItem item, StreamInfo result) {
        String shoutcastText;
        if (result != null && result != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // For example, title "Radio" with stream title "Song" gives "Radio", a blank line,
                // then "Song".
                this.trackInfoTitle = item.title + separator + separator + result.getSongTitle();
            } else {
                this.trackInfoTitle = item.title;
            }

            // A status of 0 is reported as offline and any other value as online. The listener
            // counts and bitrate follow on their own lines.
            shoutcastText = this.getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + separator + this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                    + separator + this.getString(R.string.metadata_peak_listeners, result.peakListeners)
                    + separator + this.getString(R.string.metadata_max_listeners, result.maxListeners)
                    + separator + this.getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }

        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        // The description comes from the item itself, so it shows even when the stream returned no
        // data.
        this.trackInfoDescription = item.description;
    }

    /**
     * Shuffle on uses the text colour as the highlight, and sequential uses the icon colour.
     * Shuffle keeps whatever drawable is set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.iconColor;
                    break;
                case SHUFFLE:
                    color = this.toolbarTextColor;
                    break;
                default:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's list and to the service's list, updates the icon, and
     * persists the mode name. A null or empty message shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // Every call with SHUFFLE reshuffles the local list again, including one made from the
        // menu while shuffle is already on.
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service list is shuffled on its own only when there is no local list or hasSameOrder
            // reports a different one, so a shared list is not shuffled a second time.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        // The mode goes to the shared mode file, which getShuffleMode reads first. The new mode
        // therefore wins over whatever the lists hold from now on.
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit, unlike apply, writes to storage before it returns.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * ONE_TRACK gets its own icon. ONE_TRACK and ALL_TRACKS use the text colour as the highlight,
     * and OFF uses the icon colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.iconColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.toolbarTextColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.toolbarTextColor;
                    break;
                default:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service and the local list get the same mode, so a reload or reconnect keeps it. The
     * mode name is then saved under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // The repeat mode is set through the service's setter, while the shuffle mode is written
        // straight into the service's list.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        this.updateRepeatIndicator(mode);
        // The new mode is saved under REPEAT_MODE, which getRepeatMode and loadSavedRepeatMode
        // read back first.
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument.
     * Dismissing with back goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing this screen's list.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && this.isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }

        // The button is looked up the first time it is needed and cached. A null lookup is simply
        // retried on the next call.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * False when the cache service is not bound or the file name is null or empty.
     */
    private boolean cachedFileExists(String filename) {
        // The cache service maps a file name to a path, which is then checked on disk. This runs
        // on the sync task's worker thread as well.
        return this.audioCacheService != null && filename != null && filename.length() > 0
                && new File(this.audioCacheService.getFilePath(filename)).exists();
    }

    /**
     * A null uri is never new. Any uri other than the one held in lastBadHtml counts as new.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * Asks for the system write-settings permission before a track can be set as a sound. The
     * positive button opens the settings screen for this package with request code 50. Any other
     * way out of the dialog clears the pending request.
     */
    private void requestSettingsPermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1587427982_1b6a00e3ba.this.pendingRequestCode = -1;
                        Audioplayer_1587427982_1b6a00e3ba.this.pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the write-settings screen on this app's own entry,
                        // and not on the general list.
                        intent.setData(Uri.parse("package:com.ixlerel.dev145147.app654778"));
                        // Code 50 comes back to onActivityResult, which reads the pending code and
                        // index saved above.
                        Audioplayer_1587427982_1b6a00e3ba.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        Audioplayer_1587427982_1b6a00e3ba.this.pendingRequestCode = -1;
                        Audioplayer_1587427982_1b6a00e3ba.this.pendingTrackIndex = -1;
                }

            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1587427982_1b6a00e3ba.this.pendingRequestCode = -1;
                Audioplayer_1587427982_1b6a00e3ba.this.pendingTrackIndex = -1;
            }
        };
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), clickListener, cancelListener);
    }

    // Moves the service's current track to the matching track of a newly loaded playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service still holds this screen's current list, compared with equals,
                // no index mapping is done and the new list keeps its own current index.
                if (!currentPlaylist.equals(this.playlist)) {
                    // A service list for a different playlist is left alone. The method returns
                    // before the new list is handed over.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = currentPlaylist.getCurrentIndex();
                    // The service list's index is trusted only while it still names the item the
                    // service reports as current. Otherwise the track is looked up in the new
                    // list.
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // When no matching item is found, the item's uri is tried instead.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index that is still -1 or out of range leaves the new list's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list takes the service's playback state, so row indicators stay correct
                // after a reload.
                newPlaylist.playerState = this.audioService.getState();
            }

            // When the service has no playlist at all, the new list is handed over without any
            // index mapping.
            this.audioService.setPlaylist(newPlaylist);
            // startPosition is zeroed on every hand-over from this method.
            this.audioService.startPosition = 0;
        }
    }

    /**
     * One Toast is reused for every message. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() <= 0) {
                return;
            }

            if (this.toast == null) {
                // The toast is created once with empty text. Later calls only change its text and
                // show it again.
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * -1 means the colour is taken from the toolbar theme. When no theme is set, the previous text
     * colour is kept. The icon colour defaults to the text colour, and the shuffle and repeat
     * icons use it.
     */
    private void applyToolbarColor(int color) {
        int theme;
        if (color == -1) {
            theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                // For example, with color -1 and a toolbar theme set, the theme's primary text
                // colour becomes the new text colour.
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, theme));
                this.toolbarTextColor = color;
            }
        } else {
            this.toolbarTextColor = color;
        }

        this.iconColor = this.toolbarTextColor;
        // With a toolbar theme, the icon colour comes from the theme's secondary text colour, and
        // the text colour is passed along to that call.
        theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            this.iconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, theme), this.toolbarTextColor);
        }

        // Play, pause, previous, next, the title and both times take the text colour. Only the
        // shuffle and repeat icons take the icon colour.
        ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) this.findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.toolbarTextColor);
        }

        textView = (TextView) this.findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.toolbarTextColor);
        }

        imageView = (ImageView) this.findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) this.findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) this.findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.toolbarTextColor);
        }

    }

    /**
     * The checks run in order: external storage, playlist, valid index, not a live stream, and a
     * phone radio for ringtones (type 1). Each failure shows its own toast.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }

                if (item != null) {
                    // Live streams cannot be set as a sound. The message names the requested type,
                    // so the type must be 1, 2 or 4 by now.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhoneSupport() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the list's asset folder and the type are sent to
                        // SetRingtoneService. SetRingtoneReceiver listens for its RINGTONE_SET and
                        // ERROR broadcasts.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }

    }

    private void setTotalTimeText(String text) {
        // The view is cached after the first lookup that finds it. onStop does not clear this one.
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }

    }

    /**
     * Sets the current index even when no item or service is available. The service gets this list
     * and is started at the index, and is bound if it is not bound yet.
     */
    private void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        // The item is read through the adapter. With no adapter yet, nothing is started, although
        // the list's current index has already moved.
        AudioListAdapter adapter = (AudioListAdapter) this.playlistView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if (item != null && this.audioService != null) {
            // The service gets this screen's list just before the play intent, so the index in the
            // intent refers to this list.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            // The play action comes from the service itself and the intent names its concrete
            // class. The same intent is then used for binding.
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached view makes the next title update look it up again.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindingPending = true;
                // A bind made here is tracked by bindingPending, like the one in onStart, so
                // onStop unbinds it.
                this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }

    }

    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }

    }

    /**
     * Before API 23 writing settings needs no runtime grant, so this is always true there.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }

        return canWrite;
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only types 1, 2 and 4 have a name. Type 3 or any other value throws
     * IllegalArgumentException, so callers must map request codes to types first.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                return name;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                return name;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                return name;
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text survives in the saved
        // state and in the no_track checks.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * A missing TelephonyManager counts as phone support. Only PHONE_TYPE_NONE (0) counts as none.
     */
    private boolean hasPhoneSupport() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. Read-only or missing external storage makes setRingtone
        // refuse.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The playlist with the saved modes is registered with the manager before the EXPAND request,
     * which names the resource arrays and asks for a save afterwards.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.class);
        // Unlike the list built in onCreate, fromResources is not called here. The array ids
        // travel in the intent instead, for the manager to expand.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.playlistId = "Audioplayer_1587427982_1b6a00e3ba/playlist_3";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.ownerClassName = this.getClass().getName();
        Playlist builtPlaylist = builder.build();
        // The list is registered through a static setter before startService, so it is in place
        // before the EXPAND request is sent.
        Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.setLoadedPlaylist(builtPlaylist);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587427982_1b6a00e3ba_track_files);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587427982_1b6a00e3ba_track_titles);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587427982_1b6a00e3ba_track_descriptions);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587427982_1b6a00e3ba_track_types);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587427982_1b6a00e3ba_playlist.json");
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // The spinner runs until PLAYLIST_EXPANDED, or an ERROR with status ERROR_EXPANDING, hides
        // it.
        this.showRefreshSpinner();
    }

    /**
     * Creates the adapter the first time, and afterwards only swaps its playlist. An auto-play or
     * restore runs only once both a playlist and the service are present. Otherwise the flags wait
     * for the service connection.
     */
    private void refreshPlaylistView() {
        if (this.playlistView != null) {
            if (this.playlistView.getAdapter() == null) {
                // This activity is passed three times, once for each listener interface it
                // implements, along with the list and this screen's row layout.
                this.playlistView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1587427982_1b6a00e3ba));
            } else {
                AudioListAdapter adapter = (AudioListAdapter) this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // The saved row is restored after every adapter change, including the swaps made when
            // the manager delivers a list.
            this.restoreScrollPosition();
            if (this.playlist != null && this.audioService != null) {
                boolean sameAsService;
                if (this.autoPlayTrack >= 0) {
                    sameAsService = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    // Parsed as isStopped() || (isPaused() && !sameAsService). A paused service on
                    // this same list is not restarted.
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAsService) {
                        // For example, with autoPlayTrack 2 and a service that is stopped, track 2
                        // of this list starts.
                        this.playTrackAt(this.autoPlayTrack);
                    }

                    // The auto-play index is consumed whether or not a track was started.
                    this.autoPlayTrack = -1;
                } else {
                    // With neither auto-play nor restore pending, restorePending is left
                    // untouched.
                    if (!this.restorePending) {
                        return;
                    }

                    sameAsService = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAsService) {
                        this.playTrackAt(0);
                    }
                }

                // Reached after the auto-play branch and after a restore, so a restore is dropped
                // once an auto-play has run.
                this.restorePending = false;
            }

        }
    }

    /**
     * The file name is fixed, not taken from this class, so every reader of this file shares the
     * same repeat and shuffle modes.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev145147.app654778.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved-mode lookup defaults to OFF when nothing is stored, so the playlist and service
     * fallbacks are reached only when getPrefs() returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode savedMode = this.loadSavedRepeatMode();
        Playlist.RepeatMode mode = savedMode;
        if (savedMode == null) {
            if (this.playlist != null) {
                mode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * This works like getRepeatMode. The stored value wins, and it is SEQUENTIAL when nothing is
     * saved.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode savedMode = this.loadSavedShuffleMode();
        Playlist.ShuffleMode mode = savedMode;
        if (savedMode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * REPEAT_MODE holds a RepeatMode name written by setRepeatMode. valueOf throws if the stored
     * string names no constant.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode mode;
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        } else {
            mode = null;
        }

        return mode;
    }

    /**
     * PLAYLIST_MODE holds a ShuffleMode name, despite the key's wording. An unknown stored name
     * makes valueOf throw.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode mode;
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        } else {
            mode = null;
        }

        return mode;
    }

    /**
     * Scroll position lives in this activity's own preferences, not in the shared mode file. Row 0
     * is used when nothing is saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }

    }

    /**
     * Saves the first fully visible row. When no row is fully visible, -1 becomes 0. The playback
     * state name and current index are saved too when a playlist exists.
     */
    private void saveScrollPosition() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }

            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    /**
     * Puts the seek bar back to 0 and the time text to "0:00". Used when a Stopped state arrives.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            // The seek bar may have been cleared by onStop, so it is looked up again when missing.
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTimeText("0:00");
    }

    private boolean isPlayingThisPlaylist() {
        // The lists are compared with isSamePlaylist, not by reference. The result is false
        // without a service or a local list.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private void startTimeBlink() {
        // Starts the blink tick that flips the current-time view.
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Without a refresh menu item yet, progressWhenReady remembers the request, and
     * onCreateOptionsMenu starts the spinner later.
     */
    private void showRefreshSpinner() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }

        this.progressWhenReady = pending;
    }

    private void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            // Also clears progressWhenReady, so a menu created later does not start the spinner
            // again.
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.progressWhenReady = false;
    }

    /**
     * Looks the seek bar up again every time, because onStop clears it. A service on another
     * playlist leaves the controls disabled and shows no_track.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            String timeText;
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when it is missing or shows no_track, so an error
                    // or other text set earlier stays.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        timeText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        timeText = "0:00";
                    }

                    this.setCurrentTimeText(timeText);
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        timeText = TimeFormatter.format(duration);
                    } else {
                        timeText = "0:00";
                    }

                    this.setTotalTimeText(timeText);
                    if (this.audioService.isPlaying()) {
                        // While playing, progressUpdater takes over and reposts itself every
                        // second.
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new listener replaces the old one on every refresh. It reads the service and
                // the list when it is called, not when it was made.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while this list is the one playing.
                        // Otherwise just the time text follows the thumb.
                        if (fromUser && Audioplayer_1587427982_1b6a00e3ba.this.audioService != null) {
                            if (Audioplayer_1587427982_1b6a00e3ba.this.isPlayingThisPlaylist()) {
                                Audioplayer_1587427982_1b6a00e3ba.this.audioService.seekTo(progress);
                            }

                            Audioplayer_1587427982_1b6a00e3ba.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }

                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                // The buttons follow the service's playing flag, and updatePlayPauseButtons also
                // checks that this list is the one playing.
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.stopTimeBlink();
                // In this disabled branch the rows are redrawn after the controls reset.
                RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * The list is registered with the manager before the SAVE service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.action.SAVE", null, this, Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587427982_1b6a00e3ba_playlist.json");
        Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.setLoadedPlaylist(this.playlist);
        this.startService(intent);
    }

    private void updateModeIndicators() {
        // Each icon follows the saved mode, which wins over both the list and the service.
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Acts only once the time view is known. The text is left visible after stopping.
     */
    private void stopTimeBlink() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onRowClick(int index) {
        // Negative indexes are ignored.
        if (index >= 0) {
            this.playTrackAt(index);
            // The event name and title are computed as in the other playback paths, but nothing is
            // sent from here.
            getEventName();
            this.getActivityTitleForAnalytics();
        }

    }

    /**
     * Menu item ids carry the track index and group ids select the action, as read back in
     * onContextItemSelected. The ringtone entry appears only on devices with a phone.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (this.playlist != null) {
            if (this.playlist.isValidIndex(index)) {
                AudioItem item = this.playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    // Group 6 is the track-info entry, and it is added only when the item exists.
                    menu.add(6, index, 0, R.string.audio_context_menu_track_info);
                } else {
                    // A null item still gets the sound and share entries under a generic header.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Menu ids and groups are read back in onContextItemSelected, where groups 1 to 3
                // become the sound request codes.
                if (this.showRingtoneOption && this.hasPhoneSupport()) {
                    menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
                }

                if (this.showNotificationOption) {
                    menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
                }

                if (this.showAlarmOption) {
                    menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (this.showShareOption) {
                    menu.add(4, index, 0, R.string.audio_context_menu_share);
                }
            }

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The title for analytics comes from this screen's title string resource.
        return this.getString(R.string.Audioplayer_1587427982_1b6a00e3ba_activity_title);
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
        // The parent class names come from a string-array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the theme checker matches "material".
        return themeChecker.matches(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 is the write-settings screen opened by requestSettingsPermission. When writing
     * settings is now allowed, the pending request is resumed. That call may still stop to ask for
     * the storage permission. When it is still denied, the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.setTrackAsSound(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }

        // The superclass also sees code 50 and every other request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play starts the service at the list's current index, or 0 without a list. Prev and next
     * drive the service only when it plays this list. Otherwise they move the local cursor and
     * redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play always hands this screen's list to the service first, even when the
                    // service was playing another list.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if (this.playlist != null) {
                        // The track comes from the list's current index, which prev, next and
                        // playTrackAt move.
                        trackIndex = this.playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }

                    intent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                // Pause and stop are sent whatever list the service is playing.
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    // Without playback of this list, previous only moves the local cursor, and the
                    // redraw shows the new current row.
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Only SEQUENTIAL turns into SHUFFLE. Any other mode goes back to SEQUENTIAL.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each press cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                Playlist.RepeatMode mode = this.getRepeatMode();
                if (mode == Playlist.RepeatMode.OFF) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                } else if (mode == Playlist.RepeatMode.ONE_TRACK) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                } else if (mode == Playlist.RepeatMode.ALL_TRACKS) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                }
            }
        }
    }

    /**
     * Item ids are track indexes and group ids select the action. -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Group 6 records the item and opens the progress dialog. onPrepareDialog then starts the
        // fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                // getItem is called without isValidIndex here. The context menu only adds entries
                // for valid indexes.
                AudioItem selected = this.playlist.getItem(itemId);
                if (selected != null) {
                    this.trackInfoItem = selected;
                    this.showDialog(3);
                }
            }
            // The selection counts as handled even when there is no list or no item.
            return true;
        }

        // Groups 1–3 set the sound. Without write-settings permission the settings request comes
        // first, carrying the same code and index.
        switch (groupId) {
            case 1:
                // Each option flag is checked again, so a disabled option does nothing even if its
                // entry was shown.
                if (this.showRingtoneOption) {
                    if (this.canWriteSettings()) {
                        this.setTrackAsSound(1, itemId);
                    } else {
                        this.requestSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (this.showNotificationOption) {
                    if (this.canWriteSettings()) {
                        this.setTrackAsSound(2, itemId);
                    } else {
                        this.requestSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (this.showAlarmOption) {
                    if (this.canWriteSettings()) {
                        this.setTrackAsSound(3, itemId);
                    } else {
                        this.requestSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (this.showShareOption) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(itemId);
                        if (selected != null) {
                            // The share text describes the chosen row, not the track that is
                            // playing.
                            String text = this.buildNowPlayingText(selected);
                            // An empty text falls back to "listening to" with the app label.
                            String shareText = text.length() == 0
                                    ? this.getString(R.string.listening_to, AppIdentity.getName(this, this.appLabelRes))
                                    : text;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            default:
                switch (groupId) {
                    // Groups 11–19 are per-track actions. They include download-and-play,
                    // download, cancel, play, pause, stop, rewind to 0 and delete.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            // Only remote tracks that are not live streams can be downloaded.
                            if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                                // Each PendingIntent takes its own code from IdGenerator.next(),
                                // so the play and load intents are kept apart.
                                int requestCode = IdGenerator.next();
                                Playlist currentPlaylist = this.playlist;
                                String title = selected.title;
                                // The pending play intent carries the track index, the playlist id
                                // when known, the manager prefix, a nested load intent and the
                                // title when it is non-empty.
                                Intent playIntent = new Intent("com.ixlerel.dev145147.app654778.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_ID", currentPlaylist.id);
                                }

                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TITLE", title);
                                }

                                // A load intent for the same JSON file is wrapped in its own
                                // PendingIntent and nested in the play intent.
                                Intent loadIntent = Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.createLoadIntent(this, "Audioplayer_1587427982_1b6a00e3ba_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                // A null PendingIntent skips the download and shows the
                                // audio-service error instead.
                                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (playPendingIntent != null) {
                                    // When the cache service is bound it is called directly.
                                    // Otherwise a DOWNLOAD intent carrying the same autoplay
                                    // intent is started.
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.enqueueDownload(selected.uri, false, true, playPendingIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", selected.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT", playPendingIntent);
                                        this.startService(downloadIntent);
                                    }

                                    getEventName();
                                    this.getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                                // A bound cache service starts the download directly. Otherwise a
                                // DOWNLOAD intent with AUTOPLAY false is sent.
                                if (this.audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", selected.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                                    this.startService(downloadIntent);
                                } else {
                                    this.audioCacheService.startDownload(selected.uri);
                                }
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs a bound cache service. Without one, nothing happens.
                        if (this.playlist != null && this.audioCacheService != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                this.audioCacheService.cancelDownload(selected.uri);
                            }
                        }
                        break;
                    // Groups 14 and 15 both play the track through playTrackAt.
                    case 14:
                    case 15:
                        this.playTrackAt(itemId);
                        getEventName();
                        this.getActivityTitleForAnalytics();
                        break;
                    case 16:
                        // Pause and stop are sent only when the service plays this list and the
                        // index is playable here.
                        if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoResume(false);
                            Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(pauseIntent);
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoResume(false);
                            Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(stopIntent);
                        }
                        break;
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean changed = false;
                            // The playing track is seeked to 0 as well as having its saved
                            // position cleared. Other tracks only have their saved position
                            // cleared.
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setAutoResume(false);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null) {
                                    // The saved progress is keyed by the track's uri from the
                                    // list.
                                    this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                                }
                                changed = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                                changed = true;
                            }

                            if (changed) {
                                RecyclerView.Adapter adapter = this.playlistView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                if (this.audioCacheService == null) {
                                    // Deleting goes straight to a bound cache service. Otherwise a
                                    // DELETE intent is started for the item's uri.
                                    Intent deleteIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", selected.uri);
                                    this.startService(deleteIntent);
                                } else {
                                    this.audioCacheService.deleteCachedFile(selected.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
        }

        // Every handled group returns true, including those that did nothing because a flag, list
        // or item was missing.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager is set first, because onStart registers all receivers
        // through it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1587427982_1b6a00e3ba_activity_title);
        // The controls layout is inflated into the stub. View.NO_ID leaves the inflated
        // root with the id from its own layout.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        this.playlistView = (RecyclerView) this.findViewById(R.id.recycler);
        // A fixed size tells RecyclerView that adapter changes do not change its own size.
        this.playlistView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.playlistView.setLayoutManager(this.layoutManager);
        // The application name resource is resolved only once.
        if (this.appLabelRes == -1) {
            this.appLabelRes = AppIdentity.getNameResId(this);
        }

        boolean restoringTrackInfo;
        // Restores the track-info dialog state. A saved in-progress item also counts as restoring,
        // even when the dialog itself was not showing.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            // This key must match the one written in onSaveInstanceState, including its spelling.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                restoringTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once, before any service connects. refreshPlaybackUi
            // replaces it only when it is null or no_track.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            // These flags let onCreateOptionsMenu rebuild the refresh item and spinner without
            // asking the manager again.
            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 means no track is to be auto-played. The value is acted on once both the playlist
            // and the service exist.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // restorePending starts false on every creation, whatever the saved state holds.
        this.restorePending = false;
        // While the manager is already loading or expanding, no second request is started.
        // Expandability is computed only on a fresh start, because a restored state already
        // carries it.
        if (Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // Expandability depends only on the track types and files arrays.
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587427982_1b6a00e3ba_track_types, R.array.Audioplayer_1587427982_1b6a00e3ba_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.isExpanding(this)) {
                // An expansion started before recreation shows the spinner again right away.
                this.showRefreshSpinner();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587427982_1b6a00e3ba_track_types, R.array.Audioplayer_1587427982_1b6a00e3ba_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // While track info is showing or being fetched, the load is given a maximum age of
                // 0 ms. Otherwise it gets 86,400,000 ms, which is 24 hours.
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A playlist that cannot be expanded is built straight from the four resource
                // arrays, with the saved modes.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.playlistId = "Audioplayer_1587427982_1b6a00e3ba/playlist_3";
                builder = builder.fromResources(this, R.array.Audioplayer_1587427982_1b6a00e3ba_track_files, R.array.Audioplayer_1587427982_1b6a00e3ba_track_titles, R.array.Audioplayer_1587427982_1b6a00e3ba_track_descriptions, R.array.Audioplayer_1587427982_1b6a00e3ba_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = this.getShuffleMode();
                builder.repeatMode = this.getRepeatMode();
                builder.ownerClassName = this.getClass().getName();
                this.playlist = builder.build();
                // The list exists at once here, so the adapter is created now. An expandable list
                // gets its adapter when the manager's broadcast arrives.
                this.refreshPlaylistView();
            }
        }

        // The hardware volume keys control playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The content ad is loaded into the contentAdLayout container.
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the display rotation at creation time.
            this.lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColor to take the text colour from the toolbar theme.
        this.applyToolbarColor(-1);
    }

    /**
     * Dialog 2 shows track info, and closing or cancelling it clears showingTrackInfo. Dialog 3 is
     * the progress shown while info is fetched, and its fetch starts in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // Managed dialogs are created once per id until removeDialog. The same view is
                // therefore reused by later onPrepareDialog calls.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audioplayer_1587427982_1b6a00e3ba.this.showingTrackInfo = false;
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1587427982_1b6a00e3ba.this.showingTrackInfo = false;
                    }
                };
                // Both the OK button and a cancel clear showingTrackInfo, so a closed dialog is
                // not reopened after rotation.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, clickListener).setOnCancelListener(cancelListener).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                // Indeterminate, because the fetch reports no progress.
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running fetch and drops the dialog.
                // This only happens while a fetch task is recorded.
                DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Audioplayer_1587427982_1b6a00e3ba.this.trackInfoTask != null) {
                            Audioplayer_1587427982_1b6a00e3ba.this.trackInfoTask.cancel(true);
                            Audioplayer_1587427982_1b6a00e3ba.this.trackInfoTask = null;
                            Audioplayer_1587427982_1b6a00e3ba.this.trackInfoItem = null;
                            Audioplayer_1587427982_1b6a00e3ba.this.removeDialog(3);
                        }

                    }
                };
                progressDialog.setOnCancelListener(progressCancelListener);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        // The inflated menu holds share, refresh, the shuffle and repeat submenus, stop and
        // goto_current_track, as used below.
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share action is always shown as an action, or removed when disabled.
        if (this.showShareAction) {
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

        // The refresh action exists only for expandable lists. A spinner requested before the menu
        // existed starts here.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.showRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The content ad is reloaded into the same container when the superclass signals a delayed
        // load.
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running fetch and drops the service reference. Unbinding happens in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * The shuffle items report unhandled, so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This item only shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the list is replaced by the expansion.
                this.saveScrollPosition();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // Repeat items are handled only when a list exists. Otherwise they fall through to
                // the superclass.
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                // The share text prefers the service's current title plus a stream URL. Next comes
                // the local current item, and last the app label.
                String text = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String title = this.audioService.getNowPlayingText();
                    // The no_track placeholder never ends up in the shared text.
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Without a prepared service, the local current item is described instead,
                    // through the same builder as the context-menu share.
                    text = this.buildNowPlayingText(this.playlist.getCurrentItem());
                }

                // With no other text, the share reads "listening to" followed by the app name.
                String shareText = text.length() == 0
                        ? this.getString(R.string.listening_to, AppIdentity.getName(this, this.appLabelRes))
                        : text;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                this.startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                // Stop counts as handled even without a service.
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
                handled = true;
                break;
            default:
                handled = false;
        }

        // The superclass runs only for items not marked handled above.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first visible row, state and current index are saved every time the screen leaves
        // the foreground.
        this.saveScrollPosition();
        // Paired with onRetainCustomNonConfigurationInstance, which sets the flag during a
        // configuration change.
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the info dialog from the trackInfo fields each time it is shown. Each optional
        // section (artist, album, year, stream status, description) hides its heading, divider and
        // text when its value is null or empty.
        if (id == 2) {
            // Filling is skipped while the flag is off or before the view exists.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }

            TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                String title;
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    title = this.trackInfoTitle;
                } else {
                    // An empty title shows the track_has_no_title text.
                    title = this.getString(R.string.track_has_no_title);
                }

                textView.setText(title);
            }

            // The artist, album and year sections are always hidden here, because setTrackInfo
            // clears their fields.
            View heading = this.trackInfoView.findViewById(R.id.artist_heading);
            View line = this.trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(this.trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.album_heading);
            line = this.trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(this.trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.year_heading);
            line = this.trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(this.trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(this.trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.description_heading);
            line = this.trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(this.trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    // Only the description section restores the scroll position. With no
                    // description, the view is not scrolled.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted, so it runs after the description text has been
                        // laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Audioplayer_1587427982_1b6a00e3ba.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Starts the fetch that the progress dialog waits for. Every path ends by posting
            // removeDialog(3) and showing dialog 2.
            final AudioItem selected = this.trackInfoItem;
            if (selected != null) {
                if (selected.type.isLiveStream()) {
                    // A live stream is fetched only when isNewHtml accepts its uri. Otherwise
                    // dialog 2 is shown at once with StreamInfo.empty().
                    if (this.isNewHtml(selected.uri)) {
                        // trackInfoItem stays set while the task runs, so a recreation during the
                        // fetch is seen as an interrupted request.
                        this.trackInfoItem = selected;
                        StreamInfoTask.PlaybackListener streamListener = new Audioplayer_1587427982_1b6a00e3ba_ItemFetchListener(this, selected);
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(selected.uri);
                    } else {
                        // A uri that isNewHtml rejects shows dialog 2 at once, with no stream
                        // data, through the same posted path.
                        this.showTrackInfo(selected, StreamInfo.empty());
                    }
                } else {
                    this.trackInfoItem = selected;
                    InfoCallback infoListener = new Audioplayer_1587427982_1b6a00e3ba_ItemDetailsCallback(this, selected);
                    // Asset tracks are read through an AssetFileDescriptor, and every other track
                    // through its uri.
                    if (selected.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        this.trackInfoTask = assetTask;

                        try {
                            String fileName = selected.uri;
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            String assetPath;
                            // The asset path is folder + "/" + uri, or just the uri when the
                            // folder is null or empty. For example, folder "music" and uri "a.mp3"
                            // give "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + fileName;
                            } else {
                                assetPath = fileName;
                            }

                            // openFd throws for an asset stored compressed, and that also takes
                            // the IOException path below.
                            AssetFileDescriptor descriptor = this.getAssets().openFd(assetPath);
                            assetTask.execute(descriptor);
                        } catch (IOException e) {
                            // On failure the task and item are cleared, and a runnable built with
                            // the item is posted in place of the listener.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Audioplayer_1587427982_1b6a00e3ba_ItemDetailsRunnable(this, selected));
                            }
                        }

                        return;
                    }

                    RemoteInfoTask urlTask = new RemoteInfoTask(infoListener);
                    this.trackInfoTask = urlTask;
                    // Non-asset tracks are fetched by uri through a URL task that shares the same
                    // callback.
                    urlTask.execute(selected.uri);
                }
            } else if (this.handler != null) {
                // With no recorded item, a failure runnable is posted instead.
                this.handler.post(new Audioplayer_1587427982_1b6a00e3ba_DetailsFailedRunnable(this));
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // The checked items follow the saved modes each time the menu is prepared.
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = this.getRepeatMode();
                // OFF, and any mode not listed, checks the off item.
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1–3 are the ones setTrackAsSound passed. They map to ringtone types 1, 2
        // and 4, just as in setTrackAsSound. Only a non-empty result whose first entry is 0
        // (granted) sets the sound.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                // Other codes go to the superclass, and the pending values below are still
                // cleared.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending request is cleared for every code, granted or not, so a stale track index
        // can never be reused.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * When the last saved status is EXPANDED the list is expanded again. When it is SAVED the list
     * is reloaded with a 24-hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.reset();
            // Any other status starts no new request.
            PlaylistStatus status = Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Lets the superclass supply the retained object, after marking that one is kept.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read from the live view only while the info dialog shows. Otherwise any
     * previously saved value is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is saved only while a fetch is pending. onCreate treats its presence as a
        // track-info restore and loads the list with age 0.
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        // The title text is restored in onCreate and shown at once.
        outState.putString("StatusText", this.statusText);
    }

    /**
     * bindingPending stops a second bind before the first connection arrives. Each receiver is
     * registered only when its field is null. onStop nulls those fields.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Read on each start, so a setting changed elsewhere applies when the screen returns.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindingPending) {
            this.bindingPending = true;
            Intent intent = new Intent("com.ixlerel.dev145147.app654778.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            this.bindService(new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.START", null, this,
                    AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (this.audioServiceReceiver == null) {
            // The player's broadcasts cover state changes, now-playing text, position, track
            // change and errors. AudioServiceReceiver sorts them by action.
            filter = new IntentFilter("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev145147.app654778.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            // These are the manager's outcomes for this screen's list: loaded, not loaded, saved,
            // expanded and error.
            filter = new IntentFilter("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Controls are redrawn with whatever service reference survived. The connection callback
        // redraws again when it arrives.
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding. Unbinds only a
     * bound service. Views are cleared so they are looked up again on the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            // The sync loop checks isCancelled between tracks, and a cancelled task does not
            // redraw.
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if (this.serviceBound || this.bindingPending) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindingPending = false;
        }
        // onServiceConnected starts the blink again if the service is still paused.
        this.stopTimeBlink();
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshSpinner();
    }

    /**
     * A background colour of -1 leaves the controls background unchanged.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }

        // textColor can be -1, which makes applyToolbarColor take the colour from the toolbar
        // theme.
        this.applyToolbarColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // audio_main holds the recycler, the controls stub and the ad container used in onCreate.
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Turns the manager's broadcasts into a new local list, a hand-over to the player, and redraws
     * of rows, icons and controls.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This has to be computed before `playlist` is replaced below. It compares the
                // service's playlist against the old list, so it can tell whether the service was
                // holding this screen's playlist or none at all.
                boolean sync = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the list is replaced, because getRepeatMode and
                // getShuffleMode may fall back to the current list.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands its list over through a static getter.
                Playlist loadedPlaylist = Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.getLoadedPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The new list takes the repeat and shuffle modes read just above, so a reload
                    // never resets the modes the user picked.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's current track is moved onto the new list before the adapter
                    // redraws. Otherwise the highlighted row could point at a stale index.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // After a successful load the list is written back straight away through the
                    // manager.
                    savePlaylist();
                    // When the service held the old list or none, it now gets the new list object.
                    if (sync) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // With the new list in place, the controls and the pause blink are brought
                    // back in line with the service.
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
                return;
            }

            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded falls back to a full expansion from the resource
                // arrays.
                expandPlaylist();
                return;
            }

            if ("com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Like the loaded branch, except that the list is not saved again and the spinner
                // is always hidden.
                boolean sync = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.getLoadedPlaylist();

                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (sync) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The spinner is hidden even when getCurrentPlaylist() returned null, so a failed
                // expansion never leaves it spinning.
                hideRefreshSpinner();
                return;
            }

            // Of the remaining actions only ERROR is handled. PLAYLIST_SAVED needs no UI change.
            if (!"com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must hold a PlaylistStatus name, because valueOf throws on
                    // any other string. Only ERROR_EXPANDING has a visible effect.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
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
     * Keeps the bar and rows in step with the player's broadcasts, but only while it plays this
     * screen's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the service plays another playlist, so this screen's
            // controls only follow its own list.
            if (!Audioplayer_1587427982_1b6a00e3ba.this.isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold an AudioService.PlaybackState name, because valueOf
                // throws otherwise.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (Audioplayer_1587427982_1b6a00e3ba.this.audioService != null) {
                            Audioplayer_1587427982_1b6a00e3ba.this.setTrackTitle(Audioplayer_1587427982_1b6a00e3ba.this.audioService.getNowPlayingText());
                        }

                        // Preparing already shows the pause button and resets the time, before any
                        // audio plays.
                        Audioplayer_1587427982_1b6a00e3ba.this.updatePlayPauseButtons(true);
                        Audioplayer_1587427982_1b6a00e3ba.this.stopTimeBlink();
                        if (Audioplayer_1587427982_1b6a00e3ba.this.seekBar != null) {
                            Audioplayer_1587427982_1b6a00e3ba.this.seekBar.setProgress(0);
                        }

                        Audioplayer_1587427982_1b6a00e3ba.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        Audioplayer_1587427982_1b6a00e3ba.this.resetProgress();
                        Audioplayer_1587427982_1b6a00e3ba.this.updatePlayPauseButtons(false);
                        Audioplayer_1587427982_1b6a00e3ba.this.stopTimeBlink();
                        // When playback stops, the title is cleared unless it already shows the
                        // no_track text.
                        if (Audioplayer_1587427982_1b6a00e3ba.this.statusText != null && !Audioplayer_1587427982_1b6a00e3ba.this.statusText.equals(Audioplayer_1587427982_1b6a00e3ba.this.getString(R.string.no_track))) {
                            Audioplayer_1587427982_1b6a00e3ba.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi also posts progressUpdater, which keeps the seek bar
                        // moving each second while playing.
                        Audioplayer_1587427982_1b6a00e3ba.this.refreshPlaybackUi();
                        Audioplayer_1587427982_1b6a00e3ba.this.updatePlayPauseButtons(true);
                        Audioplayer_1587427982_1b6a00e3ba.this.stopTimeBlink();
                        break;
                    case Paused:
                        Audioplayer_1587427982_1b6a00e3ba.this.updatePlayPauseButtons(false);
                        // The paused time blinks until the next Preparing, Playing or Stopped
                        // state, or onStop.
                        Audioplayer_1587427982_1b6a00e3ba.this.startTimeBlink();
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change, because their play, pause and cache
                // indicators depend on it.
                RecyclerView.Adapter adapter = Audioplayer_1587427982_1b6a00e3ba.this.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1587427982_1b6a00e3ba.this.seekBar != null) {
                    // The position defaults to 0 when the extra is missing. The time text follows
                    // the same value.
                    int position = intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.SEEK_POSITION", 0);
                    Audioplayer_1587427982_1b6a00e3ba.this.seekBar.setProgress(position);
                    Audioplayer_1587427982_1b6a00e3ba.this.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. A text that arrives while the service
                // is stopped blanks the title, unless the title already shows no_track.
                if (text != null && text.length() != 0) {
                    if (Audioplayer_1587427982_1b6a00e3ba.this.audioService != null
                            && Audioplayer_1587427982_1b6a00e3ba.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1587427982_1b6a00e3ba.this.statusText != null
                            && !Audioplayer_1587427982_1b6a00e3ba.this.statusText.equals(Audioplayer_1587427982_1b6a00e3ba.this.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = Audioplayer_1587427982_1b6a00e3ba.this.getString(R.string.no_track);
                }

                Audioplayer_1587427982_1b6a00e3ba.this.setTrackTitle(text);
            } else if (!"com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev145147.app654778.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1587427982_1b6a00e3ba.this.setTrackTitle(errorMessage);
                }
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute. The worker thread reads the activity's list and services through
         * this reference.
         */
        Audioplayer_1587427982_1b6a00e3ba activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = this.activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && this.activity.audioCacheService != null) {
                boolean storageAvailable = CacheSettings.isStorageAvailable();
                boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    // Decided once per run, so a list change during the loop does not affect it.
                    boolean playingThisPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service plays another list, an empty item stands in as the current
                    // one. isCurrent is also gated on playingThisPlaylist below.
                    AudioItem currentItem = playingThisPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    // The loop reads the activity's list on each pass, so it sees a list that has
                    // been replaced mid-run.
                    for (int index = 0; index < size && !this.isCancelled(); index++) {
                        AudioItem track = this.activity.playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            // With another list playing, currentItem is the empty item, so no
                            // track counts as current.
                            boolean isCurrent = track.isSameAs(currentItem);
                            // Only tracks the cache service reports as downloaded have their marks
                            // and states reconciled.
                            if (this.activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                // A marked entry whose file is gone, or whose storage is
                                // unavailable, loses its mark. An unmarked DOWNLOADED entry is
                                // marked when its file exists, and otherwise drops back to NONE.
                                if (cacheItem.marked) {
                                    if (!(storageAvailable && this.activity.cachedFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setMarked(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setMarked(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads are started only when downloads are allowed,
                                // and only for remote tracks that are not live streams.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLiveStream()) {
                                        this.activity.audioCacheService.startDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. Any other service state leaves
                            // the entry alone.
                            if (playingThisPlaylist && isCurrent) {
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        // A current track that is neither playing nor paused keeps
                                        // its entry, and its update is skipped.
                                        continue;
                                    }

                                    newState = CacheItem.CacheState.PAUSED;
                                }

                                this.activity.audioCacheService.setStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // With no player service, only the marks and the DOWNLOADED and NONE states
                    // are reconciled. Playing states are left as they are.
                    int size = this.activity.playlist.size();
                    for (int index = 0; index < size && !this.isCancelled(); index++) {
                        AudioItem track = this.activity.playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            if (this.activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.marked) {
                                    if (storageAvailable && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }

                                    this.activity.audioCacheService.setMarked(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if (storageAvailable && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setMarked(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }

                                // Every downloaded entry reaching this line changed, either by
                                // losing its mark, gaining it, or dropping to NONE.
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            // The flag is boxed as a Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The boxed flag comes from doInBackground.
            Boolean changed = (Boolean) result;
            // The list is redrawn only when the task was not cancelled and at least one entry
            // changed.
            if (!this.isCancelled() && changed && this.activity.playlistView != null) {
                RecyclerView.Adapter adapter = this.activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }
}
