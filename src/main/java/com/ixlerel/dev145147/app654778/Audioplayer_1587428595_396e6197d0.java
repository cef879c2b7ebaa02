/*
 * Runs an audio playlist screen. It builds or loads a playlist, lists it in a RecyclerView, and
 * sends play, pause, stop, seek, next and previous requests to a bound AudioService, mirroring
 * that service's state in the controls. onStart binds the audio and cache services and registers
 * three local broadcast receivers, and onStop undoes all of it, so broadcast-driven UI updates
 * pause between onStop and the next onStart. Playlist results from the playlist manager service
 * return as broadcasts that replace currentPlaylist. Shuffle and repeat modes persist in shared
 * preferences, and context menu actions cover system sounds, sharing, track info dialogs and cache
 * downloads.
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
import android.graphics.Color;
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

public class Audioplayer_1587428595_396e6197d0 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.RowClickListener, AudioListAdapter.TrackMenuListener {

    // attributes
    int appNameResId = -1;
    /**
     * The playlist shown in the list and handed to the service. It stays null until onCreate
     * builds it from resources or a manager broadcast supplies it, so every use checks for null.
     * onServiceConnected may swap it for the service's own instance when both are the same
     * playlist.
     */
    private Playlist currentPlaylist;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Created anew on each cache service connection and cancelled in onStop, so at most the latest
     * sync result reaches the adapter.
     */
    private CacheSyncTask cacheSyncTask;
    private static boolean initialized = true;
    /**
     * A non-null receiver means it is registered with localBroadcastManager. onStop unregisters it
     * and nulls the field, so the next onStart registers a fresh one.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private MenuItem refreshItem;
    /**
     * Records a refresh-progress request made before the options menu exists. onCreateOptionsMenu
     * starts the progress once refreshItem is found, and the flag survives recreation through the
     * saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for expandable
     * playlists, which can be reloaded from the playlist manager.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
    /**
     * isNewHtml treats a live-stream URI equal to this value as not new. The track info dialog
     * then shows empty stream info instead of starting a StreamInfoTask. The value is kept across
     * recreation in the saved state.
     */
    volatile String lastBadHtml;
    /**
     * The system sound request (1 ringtone, 2 notification, 3 alarm) and the track position that
     * wait for a permission answer. -1 means none. The storage permission request code equals the
     * type, which is how onRequestPermissionsResult maps the answer back.
     */
    private int pendingType = -1;
    private int pendingPosition = -1;
    private int toolbarColor;
    /**
     * Color.WHITE is 0xFFFFFFFF, so subtracting 0x20000000 lowers the alpha byte from 0xFF to 0xDF
     * and keeps the color white. applyToolbarColor overwrites both tints at the end of onCreate.
     */
    private int activeTint = Color.WHITE - 0x20000000;
    private int inactiveTint = Color.WHITE - 0x20000000;
    /**
     * The last text passed to setTrackTitle. It is compared with the no_track string to decide
     * whether the title may be replaced or cleared, and it is saved and restored with the instance
     * state.
     */
    private String statusText;

    // player controls
    private TextView titleView;
    /**
     * Found lazily by setTotalTime on first use.
     */
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Obtained first in onCreate, because onStart and onStop register and unregister all receivers
     * through it.
     */
    private LocalBroadcastManager localBroadcastManager;

    // shared
    private TextView currentTimeView;
    /**
     * Set in onServiceConnected and cleared in onDestroy. Between those points it can still be
     * null, so each use checks it.
     */
    private AudioService audioService;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created with the activity on its thread. Task callbacks post dialog work through it so that
     * dialogs are shown on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * One Toast is reused by showToast, so a new message replaces the text of a visible one
     * instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * serviceBound turns true on connection. serviceBinding turns true just before bindService.
     * onStart binds only when both are false, and onStop unbinds when either is true and then
     * clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    // audio cache service
    private AudioCacheService audioCacheService;
    /**
     * True only between the cache connection callback and onStop or a disconnect. onStart binds
     * the cache service while it is false.
     */
    private boolean cacheBound;
    private CacheBinderState cacheBinderState;

    // configurable behavior
    private boolean ringtoneEnabled = true;
    /**
     * These flags gate both the context menu items offered in onCreateTrackContextMenu and the
     * actions run in onContextItemSelected.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * True when Playlist.isExpandable reports that the track resources need expanding. The
     * playlist then comes from the manager service, and onStop saves it. The flag is restored from
     * saved state.
     */
    private boolean playlistExpandable;
    /**
     * When set, the first track plays once both the service and the playlist are ready.
     * onServiceConnected and refreshList check it after autoPlayTrack.
     */
    private boolean autoPlayPending;
    /**
     * True while the track info dialog (id 2) is up. Its OK button and cancel clear it.
     * onSaveInstanceState records it, and onCreate then loads the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The vertical scroll of the track info scroll view. onSaveInstanceState reads it from the
     * live view, and onPrepareDialog scrolls back to it.
     */
    int trackInfoScrollY;
    /**
     * setTrackInfo fills these fields. onPrepareDialog shows each non-empty one and hides the rows
     * of empty or null ones.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. A non-null value in the saved state tells onCreate
     * that a fetch was interrupted by recreation. showTrackInfo and cancellation clear it.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch. Cancelling the progress dialog and onDestroy both cancel it with
     * interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * When true, the share item is shown as an action with its own icon. Otherwise
     * onCreateOptionsMenu removes the item.
     */
    private boolean showShareAction = true;

    // blinking
    private boolean blinkOn = false;
    /**
     * Started when playback pauses on this playlist. Each tick hides or shows the current time and
     * flips blinkOn, giving the blink. stopBlink stops the timer and leaves the time visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * On which track should we attempt to start playing automatically?
     */
    private int autoPlayTrack = -1;
    /**
     * One static checker serves all instances. isParentReachable uses it to test the theme for
     * "material".
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    /**
     * The display rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Update current time in UI.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int currentPos = audioService.getCurrentPosition();
                // -1 means the service has no position yet, so the label falls back to "0:00".
                if (currentPos != -1) {
                    seekBar.setProgress(currentPos);
                    setCurrentTime(TimeFormatter.format(currentPos));
                } else {
                    seekBar.setProgress(currentPos);
                    setCurrentTime("0:00");
                }
                // The runnable reschedules itself only while the service reports playing, so the
                // one-second updates stop on pause or stop. refreshPlaybackUi posts it again when
                // playback resumes.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Notify the playlist adapter that the user has clicked on a row.
     *
     * @param position The position of the item in the list.
     */
    @Override
    public void onRowClick(final int position) {
        // Negative positions, such as the -1 RecyclerView uses for a row without a position, are
        // ignored.
        if ( position < 0 ) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Audio service connection.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service, and the service taken from it can be
            // null, so the steps below check audioService before using it.
            audioService = (AudioService) ( (ServiceBinder)service ).serviceRef.get();
            serviceBound = true;

            // The controls are refreshed first, so they reflect the service even when it holds
            // another playlist. The playlist linking below then decides which list the service
            // plays.
            refreshPlaybackUi();

            // A service paused on this playlist restarts the blink that onStop stopped.
            if ( audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused ) {
                if (blinkTimer != null) blinkTimer.start();
            }

            // Link our playlist with the one held by the service.
            if ( currentPlaylist != null && audioService != null ) {
                Playlist serviceCurrent = audioService.getPlaylist();
                // A service with no tracks takes this playlist. Start position 0 and auto-resume
                // off ensure that nothing starts playing on its own.
                if ( serviceCurrent == null || serviceCurrent.size() == 0 ) {
                    // The service player has nothing at all.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    // When the service already holds this playlist, the activity adopts the
                    // service's instance, so the current index and the shuffle order stay shared.
                    // The adapter is pointed at the same object.
                    if (currentPlaylist.isSamePlaylist(serviceCurrent)) {
                        currentPlaylist = serviceCurrent;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceCurrent);
                        }
                    }
                }
                // Auto-play runs only after the playlists are linked, so the play request uses the
                // linked list. A track from the intent wins over autoPlayPending, and each is
                // consumed once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The icons are refreshed here because getShuffleMode and getRepeatMode can fall back
            // to the service's modes when no preferences are available.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared here. audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Audio cache service connection.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cache service reference comes from the binder the same way as in the audio
            // service connection.
            audioCacheService = (AudioCacheService) ( (ServiceBinder)service ).serviceRef.get();
            cacheBound = true;
            // The cache service is given the shared cache file name through setCurrentFile and
            // this screen's own file name through mergeAndDeleteFile, before any sync runs.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteFile("Audioplayer_1587428595_396e6197d0_cache.dat");
            // A new CacheSyncTask runs on each connection, because its doInBackground needs
            // audioCacheService to be set.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1587428595_396e6197d0.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheBinderState = null;
        }
    };

    /**
     * Listens for the state of the ringtone service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * Responds to broadcasts by the {@link SetRingtoneService} about the attempt to set ringtones.
         *
         * @param context the context in which the receiver is running.
         * @param intent  the intent broadcast by the service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * The request is stored first, so the permission result and the dialog callbacks can find it
     * after the asynchronous round trip. If storage write access is already granted, the sound is
     * set at once and the request is cleared. Otherwise the user is asked, with an explanation
     * first if the system says one is due.
     */
    private void requestFileAccess( final int type, final int pos ) {
        pendingType = type;
        pendingPosition = pos;

        boolean hasAccess = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            hasAccess = true;
        }

        if (hasAccess) {
            // Type 1 maps to the ringtone, 2 to the notification sound and 3 to the alarm. Any
            // other type sets nothing, but the pending request is still cleared.
            switch (type) {
                case 1:
                    setSystemSound(pos, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSystemSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSystemSound(pos, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingPosition = -1;
        } else {
            // This is true when the user has denied the permission before without choosing not to
            // be asked again. An explanation dialog then comes before the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is the pending type, so
                                        // onRequestPermissionsResult picks the same sound type
                                        // when the answer arrives.
                                        ActivityCompat.requestPermissions( Audioplayer_1587428595_396e6197d0.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    // A negative button or any other choice drops the pending
                                    // request, as does cancelling the dialog.
                                    default:
                                        pendingType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialog ) {
                                pendingType = -1;
                                pendingPosition = -1;
                            }
                        }
                );
            } else {
                // With no explanation due, the system prompt is shown directly, with the type as
                // its request code.
                ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the sound types from requestFileAccess. For example, a granted
        // code 2 sets the notification sound for pendingPosition. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as when the prompt is interrupted, counts as not
                // granted, so no sound is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setSystemSound( pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound( pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound( pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending request is cleared after any request code, including codes that went to the
        // superclass.
        pendingType = -1;
        pendingPosition = -1;
    }

    /**
     * Fills the context menu for a track of the list.
     *
     * @param menu the context menu.
     * @param position the 0-based position of the list item.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // An invalid position adds no items. Each added item uses the list position as its id and
        // the action as its group, which onContextItemSelected decodes: 6 for track info, 1 to 3
        // for sounds and 4 for sharing.
        if ( currentPlaylist != null && currentPlaylist.isValidIndex( position ) ) {
            AudioItem item = currentPlaylist.getItem(position);
            // Track info is offered only for an item that exists. A null item gets a generic
            // header, and the sound and share entries are still added.
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone-capable device, the same test setSystemSound
            // repeats before setting a ringtone.
            if (this.ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1587428595_396e6197d0_activity_title);
    }

    /**
     * Delayed ad loading also reloads the content ad into contentAdLayout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Lowercasing "Audio" and adding the suffix gives "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * May this app change the system settings?
     *
     * @return {@code true} if system settings can be written; false otherwise.
     */
    private boolean canWriteSettings() {
        // Settings.System.canWrite exists from API 23. Earlier versions grant the settings
        // permission at install time, so the method returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Is this device a phone?
     *
     * @return {@code true} if the device has a phone type or no telephony service is found; false otherwise.
     */
    private boolean isPhoneCapable() {
        // Only a telephony manager that reports PHONE_TYPE_NONE makes this false. A missing
        // manager counts as phone-capable, so the ringtone option stays available.
        TelephonyManager tm = (TelephonyManager)getSystemService( TELEPHONY_SERVICE );
        //noinspection SimplifiableIfStatement
        if ( tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ) {
            return true;
        }
        return false;
    }

    /**
     * Provides the name of the type of sound based on the input sound type parameter.
     *
     * @param soundType The system sound type for the sound.
     * @return The string that identifies the type of sound.
     * @throws IllegalArgumentException if the sound type is unknown.
     */
    private String getSoundTypeName(int soundType) {
        // The name fills the toast messages of setSystemSound. Every call to setSystemSound in
        // this class passes one of the three listed types, so the exception branch is not reached
        // from here.
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    /**
     * Is the external storage mounted?
     *
     * @return {@code true} if the external storage is mounted; false, otherwise.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Sets the sound override/preference for the device.
     *
     * @param pos The position of the track in the playlist.
     * @param soundType The sound type.
     */
    private void setSystemSound(int pos, int soundType) {
        // The checks run in order: storage mounted, playlist present, item found, not a live
        // stream, and no ringtone on a device without phone. The first failing check shows a long
        // toast. When all pass, SetRingtoneService gets the item, the playlist folder and the
        // type, and reports back through the broadcasts SetRingtoneReceiver listens for.
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem item = null;
                // An invalid index leaves item null. For example, pendingPosition -1 reaching here
                // gives the could-not-get-item toast.
                if (currentPlaylist.isValidIndex(pos)) {
                    item = currentPlaylist.getItem(pos);
                }
                if (item != null) {
                    // A live stream has no file to use as a sound, so it is refused with a message
                    // naming the sound type.
                    if ( item.type.isLiveStream() ) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone on a device without phone is refused, while notification and
                        // alarm sounds are still allowed.
                        if ( !isPhoneCapable() && soundType == RingtoneManager.TYPE_RINGTONE ) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The three extras are everything the service receives about the
                            // request.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                            intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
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
     * All menu options that survive to the action bar.
     *
     * @param menu The Menu From the system.
     * @return {@code true} if the Menu was configured successfully; false, otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated in full, and items are then adjusted or removed according to the
        // share and refresh flags.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing on, the share item is forced into the action bar with the share icon.
        // Otherwise it is removed.
        if ( showShareAction ) {
            MenuItem shareItem = menu.findItem( R.id.share );
            if ( shareItem != null ) {
                shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                shareItem.setIcon( R.drawable.ic_share_black_24dp );
            }
        } else {
            menu.removeItem( R.id.share );
        }

        // refreshItem is kept so that start and stop of the refresh progress can expand and
        // collapse it. A start requested before the menu existed is applied now.
        if ( needRefreshAction ) {
            refreshItem = menu.findItem( R.id.refresh );
            if ( startProgressWhenReady ) startRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem( R.id.refresh );
        }

        return super.onCreateOptionsMenu( mi, menu, false );
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        // Each time the menu opens, the radio item that matches the current shuffle mode is
        // checked, so the submenu follows changes made through the toolbar buttons.
        MenuItem subMenu = menu.findItem( R.id.shuffle_mode );
        if ( subMenu != null ) {
            SubMenu shuffleMenu = subMenu.getSubMenu();
            if ( shuffleMenu != null ) {
                MenuItem alternative = shuffleMenu.findItem(
                        getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                                ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on
                );
                if ( alternative != null ) alternative.setChecked( true );
            }
        }
        subMenu = menu.findItem( R.id.repeat_mode );
        if ( subMenu != null ) {
            SubMenu repeatMenu = subMenu.getSubMenu();
            if ( repeatMenu != null ) {
                Playlist.RepeatMode current = getRepeatMode();
                // repeat_mode_off is the preset for any mode not named in the switch.
                int alternativeId = R.id.repeat_mode_off;
                switch ( current ) {
                    case OFF:
                        alternativeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        alternativeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        alternativeId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem alternative = repeatMenu.findItem( alternativeId );
                if ( alternative != null ) alternative.setChecked( true );
            }
        }
        return super.onPrepareOptionsMenu( menu );
    }

    /**
     * Grabs our current repeat mode from whatever source that might be.
     *
     * @return Current repeat mode.
     */
    private Playlist.RepeatMode getRepeatMode() {
        // Preferences win. readSavedRepeatMode returns null only when getPrefs gives null, and a
        // missing key yields OFF, so the playlist, then the service, then OFF are consulted only
        // in that case.
        Playlist.RepeatMode mode = readSavedRepeatMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Grabs our current shuffle mode from whatever source that might be.
     *
     * @return Current shuffle mode.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        // The same order as getRepeatMode applies. With preferences available and nothing stored,
        // the result is SEQUENTIAL.
        Playlist.ShuffleMode mode = readSavedShuffleMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a constant. setRepeatMode
     * stores mode.name(), which always matches.
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if ( prefs != null ) {
            String name = prefs.getString( "REPEAT_MODE", Playlist.RepeatMode.OFF.name() );
            // The stored name maps straight back to the enum constant.
            return Playlist.RepeatMode.valueOf(name);
        }
        return null;
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if ( prefs != null ) {
            String name = prefs.getString( "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name() );
            return Playlist.ShuffleMode.valueOf(name);
        }
        return null;
    }

    /**
     * One private preferences file holds both mode keys. It is separate from the per-activity file
     * that getPreferences uses for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences( "com.ixlerel.dev145147.app654778.AudioActivity", MODE_PRIVATE );
    }

    /**
     * Shows a {@link Toast}.
     *
     * @param text The text to show.
     */
    private void showToast( final String text ) {
        // Null and empty texts show nothing.
        if (text != null && text.length() > 0) {
            // The Toast is created once with empty text and then reused.
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if ( toast != null ) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and applies the active tint. Every other mode resets the
     * shuffle drawable and applies the inactive tint.
     */
    private void updateShuffleIcon( Playlist.ShuffleMode mode ) {
        ImageButton shuffleIcon = (ImageButton)findViewById(R.id.indicator_shuffle);
        if ( shuffleIcon != null ) {
            // The tint alone marks whether shuffle is on.
            switch ( mode ) {
                case SHUFFLE:
                    shuffleIcon.setColorFilter( activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
                    shuffleIcon.setColorFilter( inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIcon.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
                    shuffleIcon.setColorFilter( inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The local playlist is updated first and shuffled when SHUFFLE is chosen. The service's
     * playlist follows, and the mode is then saved and announced.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String welcome) {
        if ( currentPlaylist != null ) {
            currentPlaylist.shuffleMode = mode;
            if ( mode == Playlist.ShuffleMode.SHUFFLE ) {
                currentPlaylist.shuffle();
            }
        }
        Playlist service = null;
        if ( audioService != null ) {
            service = audioService.getPlaylist();
        }
        // The service playlist takes the mode, but it is shuffled only when there is no local
        // playlist or when hasSameOrder reports that its order differs from the local one.
        if ( service != null ) {
            service.shuffleMode = mode;
            if ( mode == Playlist.ShuffleMode.SHUFFLE ) {
                if ( currentPlaylist != null ) {
                    if ( !service.hasSameOrder(currentPlaylist) ) {
                        service.shuffle();
                    }
                } else {
                    service.shuffle();
                }
            }
        }
        updateShuffleIcon( mode );
        // commit writes synchronously, so getShuffleMode reads the new value right after this
        // call.
        SharedPreferences prefs = getPrefs();
        if ( prefs != null ) {
            SharedPreferences.Editor ed = prefs.edit();
            if ( ed != null ) {
                ed.putString( "PLAYLIST_MODE", mode.name() );
                ed.commit();
            }
        }
        if ( welcome != null && welcome.length() > 0 ) showToast( welcome );
    }

    /**
     * ONE_TRACK uses the repeat-one drawable. OFF and ALL_TRACKS share the repeat drawable and
     * differ only in tint.
     */
    private void updateRepeatIcon( Playlist.RepeatMode mode ) {
        ImageView repeatIcon = (ImageView)findViewById( R.id.indicator_repeat );
        if ( repeatIcon != null ) {
            switch ( mode ) {
                case OFF:
                    repeatIcon.setImageDrawable( getResources().getDrawable(R.drawable.ic_repeat_black_24dp) );
                    repeatIcon.setColorFilter( inactiveTint, PorterDuff.Mode.SRC_IN );
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable( getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp) );
                    repeatIcon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN );
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter( ThemeUtils.resolveColor(this, R.attr.colorPrimary) );
                    repeatIcon.setColorFilter( activeTint, PorterDuff.Mode.SRC_IN );
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter( inactiveTint, PorterDuff.Mode.SRC_IN );
                    break;
            }
        }
    }

    /**
     * The service, the local playlist, the icon and the preferences all take the mode, so
     * getRepeatMode returns it from preferences afterwards.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String welcome) {
        if ( audioService != null ) audioService.setRepeatMode( mode );
        if ( currentPlaylist != null ) currentPlaylist.repeatMode = mode;
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if ( prefs != null ) {
            SharedPreferences.Editor ed = prefs.edit();
            if ( ed != null ) {
                ed.putString( "REPEAT_MODE", mode.name() );
                ed.commit();
            }
        }
        if ( welcome != null && welcome.length() > 0 ) showToast( welcome );
    }

    /**
     * Each branch sets ret. Because of the ||, the superclass handles the item only when ret is
     * false.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean ret;
        switch ( item.getItemId() ) {
            case R.id.repeat_mode_off:
                if ( currentPlaylist != null ) {
                    setRepeatMode( Playlist.RepeatMode.OFF, null );
                    ret = true;
                } else ret = false;
                break;
            case R.id.repeat_mode_single:
                if ( currentPlaylist != null ) {
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
                    ret = true;
                } else ret = false;
                break;
            case R.id.repeat_mode_all:
                if ( currentPlaylist != null ) {
                    setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
                    ret = true;
                } else ret = false;
                break;
            case R.id.shuffle_mode_on:
                // Both shuffle items set ret to false, so after the mode changes the superclass
                // also sees the item.
                setShuffleMode( Playlist.ShuffleMode.SHUFFLE, null );
                ret = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, null );
                ret = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
                ret = true;
                break;
            // The scroll position is saved first, so that refreshList can restore it when the
            // expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                ret = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop goes to the service as an intent rather than a direct call.
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                }
                ret = true;
                break;
            // The share text comes from the prepared service first, then from the local playlist's
            // current item. If both give nothing, it is the app name wrapped in listening_to.
            case R.id.share:
                String message = "";
                // For example, now-playing text "Song" with a remote item gives
                // listening_to("Song"), a space and the item's URI.
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (message.length() > 0) message += " ";
                        message += currentItem.uri;
                    }
                } else if ( currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1 ) {
                    // nowPlayingText already wraps its result in listening_to, and an empty result
                    // falls through to the app name below.
                    AudioItem currentItem = currentPlaylist.getCurrentItem();
                    message = nowPlayingText(currentItem);
                }
                // This fallback keeps the share text from ever being empty.
                if ( message.length() == 0 ) {
                    message = getString( R.string.listening_to, AppIdentity.getName(this, appNameResId) );
                }
                Intent shareIntent = new Intent( Intent.ACTION_SEND );
                shareIntent.setType( "text/plain" );
                shareIntent.putExtra( Intent.EXTRA_TEXT, message );
                startActivity( shareIntent );
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        // super is reached only for unhandled items and for the shuffle items.
        return ret || super.onOptionsItemSelected( item );
    }

    /**
     * Builds the share text for one item. For example, title "Song" with artist "A", no album and
     * genre "Rock" gives "Song (A, Rock)". A link adds " " and the URI. An item without a title
     * gives just its URI. A non-empty result is wrapped in the listening_to string; an empty one
     * is returned as it is, so that the callers fall back to the app name.
     */
    private String nowPlayingText(AudioItem item) {
        String ret = "";
        if ( item != null && item.title != null && item.title.length() > 0 ) {
            String title = item.title;
            String artist = item.artist;
            String album = item.album;
            String genre = item.genre;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasGenre = genre != null && genre.length() > 0;
            if ( hasArtist || hasAlbum || hasGenre ) {
                title += " (";
                if ( hasArtist ) {
                    title += artist;
                    if ( hasAlbum ) {
                        title += ", " + album;
                    }
                    if ( hasGenre ) {
                        title += ", " + genre;
                    }
                } else { // EXCLUDE ARTIST
                    if ( hasAlbum ) {
                        title += album;
                        if ( hasGenre ) {
                            title += ", " + genre;
                        }
                    } else if ( hasGenre ) {
                        title += genre;
                    }
                }
                title += ")";
            }
            if ( item.isRemote() ) {
                if ( title.length() > 0 ) title += " ";
                title += item.uri;
            }
            ret = title;
        } else if ( item != null && item.uri != null && item.uri.length() > 0 ) {
            ret = item.uri;
        }
        return ret.length() > 0 ? getString( R.string.listening_to, ret ) : "";
    }

    /**
     * Configures all of the UI elements for this activity.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     *                           Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        // The layout comes from the setContentView() override, and the views are looked up after
        // super.onCreate.
        super.onCreate( savedInstanceState );

        // The broadcast manager must exist before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle( R.string.Audioplayer_1587428595_396e6197d0_activity_title );

        // The control bar is a ViewStub that is inflated here. If inflation returns null, the stub
        // is hidden.
        ViewStub musicControls = (ViewStub)findViewById( R.id.music_controls );
        if ( musicControls != null ) {
            musicControls.setLayoutResource( R.layout.music_controls );

            // The inflated layout keeps its own id.
            musicControls.setInflatedId(View.NO_ID);

            View inflatedControls = musicControls.inflate();
            if ( inflatedControls == null ) musicControls.setVisibility(View.GONE);
        }

        // The buttons are cached or looked up. onClick then dispatches all six by view id.
        if ( playButton == null ) playButton = (ImageButton)findViewById( R.id.play );
        if ( playButton != null ) playButton.setOnClickListener( this );
        if ( pauseButton == null ) pauseButton = (ImageButton)findViewById( R.id.pause );
        if ( pauseButton != null ) pauseButton.setOnClickListener( this );
        ImageButton prevButton = (ImageButton)findViewById( R.id.prev );
        if ( prevButton != null ) prevButton.setOnClickListener( this );
        ImageButton nextButton = (ImageButton)findViewById( R.id.next );
        if ( nextButton != null ) nextButton.setOnClickListener( this );
        ImageButton shuffleButton = (ImageButton)findViewById( R.id.indicator_shuffle );
        if ( shuffleButton != null ) shuffleButton.setOnClickListener( this );
        ImageButton repeatButton = (ImageButton)findViewById( R.id.indicator_repeat );
        if ( repeatButton != null ) repeatButton.setOnClickListener( this );

        // Set up the list; the adapter is provided once the playlist is known.
        recyclerView = (RecyclerView)findViewById( R.id.recycler );
        // A fixed-size list lets the RecyclerView skip relayout when items change. The adapter is
        // set later by refreshList.
        recyclerView.setHasFixedSize( true );

        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );

        // The resource id of the app name is resolved once, for the share fallback text.
        if ( appNameResId == -1 ) {
            appNameResId = AppIdentity.getNameResId(this);
        }

        // restore saved state
        boolean retrieveTrackInfo = false;
        // Saved state restores the track info fields, the title and the refresh flags. A saved
        // trackInfoItem means a fetch was cut off by recreation.
        if ( savedInstanceState != null ) {
            showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
            trackInfoItem = savedInstanceState.getParcelable( "GettingTrackInfo" );
            // The playlist load below then uses a max age of 0, as it does when the info dialog
            // was showing.
            if ( trackInfoItem != null ) retrieveTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );
            // Setting the title fills the view from the saved text and refreshes statusText.
            if ( statusText != null ) setTrackTitle( statusText );
            startProgressWhenReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }

        // Intent(s)
        Intent intent = getIntent();
        if ( intent != null ) {
            // -1 means no auto-play. onServiceConnected or refreshList consumes a track given here
            // once.
            autoPlayTrack = intent.getIntExtra( "AutoPlayTrack", -1 );
            intent.getBooleanExtra( "fromNotification", false );
        }

        // Reset on each creation, so no pending auto-play survives from an earlier instance.
        autoPlayPending = false;

        // If the manager is not already busy for this screen, the playlist source is decided here.
        // If it is busy, as after recreation, this instance waits for its broadcast.
        if ( !Audioplayer_1587428595_396e6197d0_PlaylistManager.isLoadingOrExpanding(this) ) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audioplayer_1587428595_396e6197d0_track_types, R.array.Audioplayer_1587428595_396e6197d0_track_files );
            // An expandable playlist is loaded from the saved file and gets the refresh action. A
            // non-expandable one is built synchronously from the resource arrays.
            if ( playlistExpandable ) {
                needRefreshAction = true;
                // A max age of 24*60*60*1000 is 86,400,000 ms, one day. A max age of 0 is used
                // while track info is involved.
                loadPlaylist( ( showingTrackInfo || retrieveTrackInfo ) ? 0L : (24*60*60*1000) );
            } else {
                // The playlist is built from the files, titles, descriptions and types arrays
                // under a fixed playlist id, and the list is filled at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.playlistId = "Audioplayer_1587428595_396e6197d0/playlist_6";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1587428595_396e6197d0_track_files, R.array.Audioplayer_1587428595_396e6197d0_track_titles, R.array.Audioplayer_1587428595_396e6197d0_track_descriptions, R.array.Audioplayer_1587428595_396e6197d0_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                // The builder takes the persisted modes, so the list opens with the saved shuffle
                // and repeat settings.
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                currentPlaylist = resourceBuilder.build();

                refreshList();
            }
        } else {
            // The flags are recomputed only on a fresh start. After recreation the saved values
            // stand.
            if ( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audioplayer_1587428595_396e6197d0_track_types, R.array.Audioplayer_1587428595_396e6197d0_track_files );
                needRefreshAction = playlistExpandable;
            }
            // If an expansion is running, the spinner is shown again. It stops on the EXPANDED or
            // ERROR broadcast.
            if ( Audioplayer_1587428595_396e6197d0_PlaylistManager.isExpanding(this) ) startRefreshProgress();
        }

        // Volume keys control the music stream
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // The content ad is loaded into contentAdLayout during creation as well as on a delayed ad
        // load.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // The current rotation is recorded when the activity is created.
        Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        if ( display != null ) displayRotation = display.getRotation();

        // -1 tells applyToolbarColor to derive the tints from the toolbar theme.
        applyToolbarColor(-1);
    }

    /**
     * Reconciles the cache service's record for each playlist item with the files on disk and with
     * the service's current track, on a background thread. A true result makes onPostExecute
     * refresh the adapter on the UI thread. onStop cancels the task, and the loops check
     * isCancelled before each item.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1587428595_396e6197d0 activity;

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Object doInBackground( Object[] unused ) {
            // Set whenever any cache record changes, so the list redraws only when something
            // changed.
            boolean requiresUiUpdate = false;
            if ( activity.currentPlaylist != null && activity.audioCacheService != null ) {
                // Both cache settings are read once before the loop.
                boolean diskCacheEnabled = CacheSettings.isStorageAvailable();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if ( activity.audioService != null ) {
                    // Play state is applied only when the service holds this playlist.
                    boolean isCurrentPlaylist = activity.currentPlaylist.isSamePlaylist( activity.audioService.getPlaylist() );
                    // Otherwise the comparison item is AudioItem.empty(), and isPlaylistTrack
                    // compares against that.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int max = activity.currentPlaylist.size();
                    // max is fixed before the loop starts.
                    for ( int i = 0; i < max && !isCancelled(); ++i ) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if ( item == null ) continue;

                        String fromUri = item.uri;

                        // The item is the service's current track when isSameAs matches.
                        boolean isPlaylistTrack = item.isSameAs(currentItem);

                        // Entries in the cache database are checked against the disk. If the disk
                        // cache is unavailable, a file counts as missing.
                        if ( activity.audioCacheService.isDownloaded(fromUri) ) { // in database cache
                            CacheItem cache = activity.audioCacheService.getCacheItem(fromUri);
                            // A marked entry whose file is gone, or whose disk cache is off, is
                            // unmarked.
                            if ( cache.marked == true ) { // bookmarked
                                boolean fileSystemCacheExists = false;
                                if ( diskCacheEnabled ) {
                                    if ( activity.audioCacheService != null ) {
                                        if ( cache.fileName != null && cache.fileName.length() > 0 ) { // has a file cache path
                                            File f = new File( activity.audioCacheService.getFilePath(cache.fileName) );
                                            if ( f.exists() ) fileSystemCacheExists = true;
                                        }
                                    }
                                }

                                // The UI must then stop showing the entry as cached.
                                if ( !fileSystemCacheExists ) { // can't use disk cache anyway
                                    activity.audioCacheService.setMarked( fromUri, false );
                                    requiresUiUpdate = true;
                                }
                            } else if ( cache.state == CacheItem.CacheState.DOWNLOADED ) { // downloaded
                                boolean fileSystemCacheExists = false;
                                if ( diskCacheEnabled ) {
                                    if ( activity.audioCacheService != null ) {
                                        if ( cache.fileName != null && cache.fileName.length() > 0 ) {
                                            File f = new File( activity.audioCacheService.getFilePath(cache.fileName) );
                                            if ( f.exists() ) fileSystemCacheExists = true;
                                        }
                                    }
                                }
                                // A downloaded entry is marked when its file exists. Otherwise its
                                // state is reset to NONE so it can be downloaded again.
                                if ( fileSystemCacheExists ) { // is currently on disk
                                    activity.audioCacheService.setMarked( fromUri, true );
                                } else {
                                    activity.audioCacheService.setStatus( fromUri, CacheItem.CacheState.NONE );
                                }
                                requiresUiUpdate = true;
                            }

                            CacheItem.CacheState state = cache.state;

                            // With auto-download on, queued cacheable items that are not live
                            // streams start downloading.
                            if ( autoDownload && state == CacheItem.CacheState.QUEUED ) { // enqueued
                                if ( item.isCacheable() && !item.type.isLiveStream() ) {
                                    activity.audioCacheService.startDownload(item.uri);
                                }
                            } else if ( (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isPlaylistTrack) ) { // recently playing
                                // An entry left as PLAYING or STREAMING that is not the service's
                                // current track of this playlist becomes STOPPED.
                                activity.audioCacheService.setStatus( fromUri, CacheItem.CacheState.STOPPED );
                                requiresUiUpdate = true;
                            }
                        }

                        // The service's current track gets STREAMING or PLAYING while playing and
                        // PAUSED while paused. Other states leave its entry unchanged.
                        if ( isCurrentPlaylist && isPlaylistTrack ) {
                            if ( activity.audioService.isPlaying() ) { // playing
                                if ( activity.audioService.isStreaming() ) {
                                    activity.audioCacheService.setStatus( fromUri, CacheItem.CacheState.STREAMING );
                                } else {
                                    activity.audioCacheService.setStatus( fromUri, CacheItem.CacheState.PLAYING );
                                }
                                requiresUiUpdate = true;
                            } else if ( activity.audioService.isPaused() ) { // paused
                                activity.audioCacheService.setStatus( fromUri, CacheItem.CacheState.PAUSED );
                                requiresUiUpdate = true;
                            }
                        }
                    }
                } else { // audioService is null
                    // Without a service, only the disk checks run. There are no queued downloads
                    // and no play states.
                    int max = activity.currentPlaylist.size();
                    for ( int i = 0; i < max && !isCancelled(); ++i ) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if ( item == null ) continue;

                        String fromUri = item.uri;

                        if ( activity.audioCacheService.isDownloaded(fromUri) ) { // in database cache
                            CacheItem cache = activity.audioCacheService.getCacheItem(fromUri);
                            if ( cache.marked == true ) { // bookmarked
                                boolean fileSystemCacheExists = false;
                                if ( diskCacheEnabled ) {
                                    if ( activity.audioCacheService != null ) {
                                        if ( cache.fileName != null && cache.fileName.length() > 0 ) { // has a file cache path
                                            File f = new File( activity.audioCacheService.getFilePath( cache.fileName ) );
                                            if ( f.exists() ) fileSystemCacheExists = true;
                                        }
                                    }
                                }

                                if ( !fileSystemCacheExists ) { // can't use disk cache anyway
                                    activity.audioCacheService.setMarked( fromUri, false );
                                    requiresUiUpdate = true;
                                }
                            } else if ( cache.state == CacheItem.CacheState.DOWNLOADED ) { // downloaded
                                boolean fileSystemCacheExists = false;
                                if ( diskCacheEnabled ) {
                                    if ( activity.audioCacheService != null ) {
                                        if ( cache.fileName != null && cache.fileName.length() > 0 ) {
                                            File f = new File( activity.audioCacheService.getFilePath(cache.fileName) );
                                            if ( f.exists() ) fileSystemCacheExists = true;
                                        }
                                    }
                                }
                                if ( fileSystemCacheExists ) { // is currently on disk
                                    activity.audioCacheService.setMarked( fromUri, true );
                                } else {
                                    activity.audioCacheService.setStatus( fromUri, CacheItem.CacheState.NONE );
                                }
                                requiresUiUpdate = true;
                            }
                        }
                    }
                }
            }
            // The boolean is boxed and read back as a Boolean in onPostExecute.
            return requiresUiUpdate;
        }

        /**
         * This runs on the UI thread, so the adapter can be refreshed directly.
         */
        @Override
        protected void onPostExecute( Object o ) {
            // A cancelled task changes nothing on screen.
            if ( !isCancelled() ) {
                Boolean b = (Boolean)o;
                if ( b ) { // requires UI update
                    if ( activity.recyclerView != null ) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if ( adapter != null ) adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The adapter is created on the first call and later only given the new playlist. The scroll
     * position is then restored, and any pending auto-play runs.
     */
    private void refreshList() {
        if ( recyclerView == null ) return;

        // The adapter receives this activity as its row click and track menu listener.
        if ( recyclerView.getAdapter() == null ) {
            recyclerView.setAdapter( new AudioListAdapter( this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1587428595_396e6197d0 ) );
        } else {
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if ( adapter != null ) {
                adapter.setPlaylist( currentPlaylist );
            }
        }

        // The list scrolls to the saved first visible row, or to 0.
        restoreListPosition();

        // Without a service, autoPlayTrack stays set for onServiceConnected.
        if ( currentPlaylist != null && audioService != null ) {

            if ( autoPlayTrack >= 0 ) {

                // Checks whether the service holds the same playlist.
                boolean sameBase = currentPlaylist.isSamePlaylist( audioService.getPlaylist() );
                // Play starts only if the service is stopped or paused on another playlist. For
                // example, a paused session of this playlist is not restarted.
                if ( audioService.isStopped() || (audioService.isPaused() && !sameBase) ) {
                    playTrack( autoPlayTrack );
                }

                // The track is consumed even when playback was not started.
                autoPlayTrack = -1;

            } else if ( autoPlayPending ) {

                boolean sameBase = currentPlaylist.isSamePlaylist( audioService.getPlaylist() );
                if ( audioService.isStopped() || (audioService.isPaused() && !sameBase) ) {
                    playTrack( 0 );
                }

            } else {
                // With nothing pending, the method returns before the reset below.
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * Reads the index that saveListPosition stored in this activity's own preferences, with 0 as
     * the default.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences( MODE_PRIVATE );
        if ( prefs != null ) {
            int listIndex = prefs.getInt( "listIndex", 0 );
            if ( layoutManager != null ) layoutManager.scrollToPosition( listIndex );
        }
    }

    /**
     * Stores the first fully visible row, and, with a playlist, its player state name and current
     * index.
     */
    private void saveListPosition() {
        if ( layoutManager != null ) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, so the top position is saved.
            if ( firstVisible == -1 ) firstVisible = 0;
            SharedPreferences prefs = getPreferences( MODE_PRIVATE );
            if ( prefs != null ) {
                SharedPreferences.Editor ed = prefs.edit();
                if ( ed != null ) {
                    ed.putInt( "listIndex", firstVisible );
                    // Player state and track are written only when a playlist exists.
                    if ( currentPlaylist != null ) {
                        ed.putString( "playerState", currentPlaylist.playerState.name() );
                        ed.putInt( "currentTrack", currentPlaylist.getCurrentIndex() );
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * Cancels pending work and releases references.
     */
    @Override
    public void onDestroy() {
        // The fetch is cancelled with interruption, so its callback does not show dialogs on a
        // destroyed activity.
        if ( trackInfoTask != null ) {
            trackInfoTask.cancel( true );
            trackInfoTask = null;
        }
        trackInfoItem = null;
        // The service reference is dropped here. The binding itself was released in onStop.
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // trackInfoItem is saved only while a fetch is running. onCreate reads its presence as an
        // interrupted fetch.
        if ( trackInfoItem != null ) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString( "LastBad7Html", lastBadHtml );

        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        // The scroll is read from the live dialog view, so onPrepareDialog can restore it after
        // recreation.
        if ( showingTrackInfo && trackInfoView != null ) {
            View sv = trackInfoView.findViewById( R.id.scrollview );
            if ( sv != null ) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }
        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );
        outState.putBoolean( "StartProgressWhenActionReady", startProgressWhenReady );
        outState.putBoolean( "NeedRefreshAction", needRefreshAction );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        outState.putString( "StatusText", statusText );
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is re-read on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The flags prevent a second bind while one is pending or active.
        if ( !serviceBound && !serviceBinding ) {
            // The flag is set before bindService, so a repeated onStart before the connection does
            // not bind again.
            serviceBinding = true;
            Intent intent = new Intent( "com.ixlerel.dev145147.app654778.audio.action.START", null, this, AudioService.class );
            intent.putExtra( "com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0 );
            bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );
        }
        // The cache service is bound with BIND_AUTO_CREATE, so it is created if it is not running.
        if ( !cacheBound ) {
            bindService( new Intent( "com.ixlerel.dev145147.app654778.AudioCache.action.START", null, this,
                    AudioCacheService.class ), cacheServiceConnection, BIND_AUTO_CREATE );
        }

        // Setup and register service listener
        if ( audioServiceReceiver == null ) {
            // The audio service receiver handles state, now playing text, position, track and
            // error broadcasts. Registering through LocalBroadcastManager delivers only broadcasts
            // sent inside this process.
            IntentFilter intentFilter = new IntentFilter( "com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Setup and register set ringtone service listener
        if ( setRingtoneReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            setRingtoneReceiver =  new SetRingtoneReceiver();
            if ( setRingtoneReceiver != null ) {
                localBroadcastManager.registerReceiver( setRingtoneReceiver, intentFilter );
            }
        }

        // Setup and register playlist manager listener
        if ( playlistManagerReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            intentFilter.addAction( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if ( playlistManagerReceiver != null ) {
                localBroadcastManager.registerReceiver( playlistManagerReceiver, intentFilter );
            }
        }

        // The controls are drawn from current knowledge and are refreshed again when the service
        // connects.
        refreshPlaybackUi();
    }

    /**
     * Redraws the seek bar, times, title and buttons from the service. Everything resets when
     * there is no service or when it plays another playlist.
     */
    private void refreshPlaybackUi() {
        // The seek bar is looked up again each time, because onStop nulls it.
        seekBar = (SeekBar)findViewById( R.id.seekbar );
        if ( seekBar != null ) {
            // Without a service, or with another playlist playing, the controls show an idle
            // state.
            if ( audioService == null || !isPlayingCurrentPlaylist() ) {
                seekBar.setEnabled( false );
                seekBar.setProgress( 0 );
                updateControls( false );
                setCurrentTime( "0:00" );
                setTotalTime( "0:00" );
                setTrackTitle( getString( R.string.no_track ) );
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) adapter.notifyDataSetChanged();
            } else {
                seekBar.setEnabled( true );
                // Times and duration are read only from a prepared service. Otherwise only the
                // progress is reset.
                if ( audioService.isPrepared() ) {
                    seekBar.setMax( audioService.getDuration() );
                    // A null titleView, as after onStop or playTrack, forces the service's title.
                    // So does an unset title or the no-track placeholder. Other shown texts are
                    // kept.
                    if ( titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle( audioService.getNowPlayingText() );
                    }
                    int currentPos = audioService.getCurrentPosition();
                    if ( currentPos != -1 ) {
                        seekBar.setProgress( currentPos );
                        setCurrentTime( TimeFormatter.format(currentPos) );
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    // A duration of -1 shows as "0:00".
                    setTotalTime( totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00" );
                    // The progress updater is started only while playing. It stops itself when
                    // playback does.
                    if ( audioService.isPlaying() ) seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each refresh.
                seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                        if ( fromUser && audioService != null ) {
                            // Only user drags seek, and only while the service plays this
                            // playlist. The time label follows the drag in either case.
                            if (isPlayingCurrentPlaylist()) audioService.seekTo( progress );
                            setCurrentTime( TimeFormatter.format(progress) );
                        }
                    }
                    @Override
                    public void onStartTrackingTouch( SeekBar seekBar ) {
                    }
                    @Override
                    public void onStopTrackingTouch( SeekBar seekBar ) {
                    }
                } );

                // updateControls checks the playlist match again before showing the pause button.
                updateControls( audioService.isPlaying() );
            }
        }
    }

    /**
     * Undoes everything onStart set up and saves the playlist before the activity goes into the
     * background.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if ( playlistExpandable ) {
            if ( !Audioplayer_1587428595_396e6197d0_PlaylistManager.isSavingOrExpanding(this) ) savePlaylist();
        }

        // The sync task is cancelled, so it does not touch the adapter after the activity stops.
        if ( cacheSyncTask != null ) {
            cacheSyncTask.cancel( true );
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind whose connection has not arrived yet.
        if ( serviceBound || serviceBinding ) {
            unbindService( serviceConnection );
            serviceBound = false;
            serviceBinding = false;
        }
        // onServiceConnected starts the blink again if the service is still paused.
        stopBlink();
        if ( cacheBound ) {
            unbindService( cacheServiceConnection );
            cacheBound = false;
        }

        // Receivers are unregistered and nulled, so onStart registers them again.
        if ( audioServiceReceiver != null ) {
            localBroadcastManager.unregisterReceiver( audioServiceReceiver );
            audioServiceReceiver = null;
        }

        if ( setRingtoneReceiver != null ) {
            localBroadcastManager.unregisterReceiver( setRingtoneReceiver );
            setRingtoneReceiver = null;
        }

        if ( playlistManagerReceiver != null ) {
            localBroadcastManager.unregisterReceiver( playlistManagerReceiver );
            playlistManagerReceiver = null;
        }

        // The cached views are dropped, so they are looked up again. A null titleView also makes
        // refreshPlaybackUi take the service's title.
        titleView = null;
        seekBar = null;

        // Collapses the refresh item if it exists and clears any pending start.
        stopRefreshProgress();
    }

    /**
     * Handles the results of the load, expand and save requests sent to the playlist manager
     * service, replacing currentPlaylist with the manager's playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent) {
            String action = intent.getAction();
            if ( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
                // sameSession is computed before currentPlaylist is replaced. It is true when the
                // service has no playlist or its playlist matches the old local one.
                boolean sameSession = audioService != null && ( audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist) );

                // The current modes are read first, so the new playlist takes the persisted
                // shuffle and repeat settings.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1587428595_396e6197d0_PlaylistManager.getCurrentPlaylist();
                if ( p != null ) {
                    // The manager's playlist replaces the local one, is linked to the service and
                    // redraws the list.
                    currentPlaylist = p;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    // linkPlaylistToService carries over the service's current track and state
                    // when both are the same playlist.
                    linkPlaylistToService( currentPlaylist );
                    refreshList();

                    updateShuffleIcon( getShuffleMode() );
                    updateRepeatIcon( getRepeatMode() );

                    // A loaded playlist is written back through the manager.
                    savePlaylist();

                    // In the same session, the service gets the new playlist object as well.
                    if ( sameSession ) {
                        audioService.setPlaylist( currentPlaylist );
                        audioService.startPosition = 0;
                    }

                    refreshPlaybackUi();
                    if ( audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused ) {
                        if (blinkTimer != null) blinkTimer.start();
                    }
                }
            } else if ( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
                // A missing load result starts an expansion, which later broadcasts
                // PLAYLIST_EXPANDED.
                expandPlaylist();
                return;
            } else if ( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
                // Same handling as the loaded case, minus the save. expandPlaylist asks the
                // manager to save after expanding.
                boolean sameSession = audioService != null && ( audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist( currentPlaylist ) );

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1587428595_396e6197d0_PlaylistManager.getCurrentPlaylist();
                if ( p != null ) {
                    currentPlaylist = p;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    linkPlaylistToService( currentPlaylist );
                    refreshList();

                    updateShuffleIcon( getShuffleMode() );
                    updateRepeatIcon( getRepeatMode() );

                    // The service is given the new playlist only in the same session.
                    if ( sameSession ) {
                        audioService.setPlaylist( currentPlaylist );
                        audioService.startPosition = 0;
                    }
                }
                // The expansion finished, so the spinner stops.
                stopRefreshProgress();
            } else if ( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
            } else if ( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.broadcast.ERROR".equals(action) ) {
                String statusText = intent.getStringExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS" );
                if ( statusText != null ) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING stops the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    if ( status == PlaylistStatus.ERROR_EXPANDING ) {
                        stopRefreshProgress();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On return from the background, an expandable playlist is brought up to date from the
     * manager's last status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are reset only for expandable playlists.
        if ( playlistExpandable ) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1587428595_396e6197d0_PlaylistManager.readStatus( this );
            // EXPANDED re-expands, and SAVED loads with a one-day max age. Any other status
            // changes nothing here.
            if ( status == PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            } else if ( status == PlaylistStatus.SAVED ) {
                loadPlaylist(24*60*60*1000);
            }
        }
    }

    /**
     * Asks the playlist manager to expand the audio playlist.
     */
    private void expandPlaylist() {
        // The intent is built with the application context, while the playlist is assembled with
        // this activity.
        Intent intent = new Intent( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1587428595_396e6197d0_PlaylistManager.class );
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder( this );
        builder.playlistId = "Audioplayer_1587428595_396e6197d0/playlist_6";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // The manager is given a playlist that carries only the id, source, modes and owner. The
        // track resources travel as extras.
        Audioplayer_1587428595_396e6197d0_PlaylistManager.setCurrentPlaylist( builder.build() );
        //
        // PLAYLIST MANAGER PARAMETERS FOR PLAYLIST CREATION AND ITEM LOOKUP
        //
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1587428595_396e6197d0_track_files );
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1587428595_396e6197d0_track_titles );
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587428595_396e6197d0_track_descriptions );
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1587428595_396e6197d0_track_types );
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428595_396e6197d0_playlist.json" );
        // Asks the manager to save once expansion is done, which is why the EXPANDED broadcast
        // handler does not save.
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
        startService( intent );
        // The spinner runs until an EXPANDED or ERROR_EXPANDING broadcast, or until onStop.
        startRefreshProgress();
    }

    /**
     * Loads the saved playlist data.
     *
     * @param maxAge The maximum age of the saved playlist in milliseconds.
     */
    private void loadPlaylist( long maxAge ) {
        // The result returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        Intent intent = new Intent( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.action.LOAD", null, this, Audioplayer_1587428595_396e6197d0_PlaylistManager.class );
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428595_396e6197d0_playlist.json" );
        // maxAge is in milliseconds.
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
        startService(intent);
    }

    /**
     * Saves the expanded playlist data.
     */
    private void savePlaylist() {
        // Saves to the same JSON file that loadPlaylist reads.
        Intent intent = new Intent( "com.ixlerel.dev145147.app654778.Audioplayer_1587428595_396e6197d0.PlaylistManager.action.SAVE", null, this, Audioplayer_1587428595_396e6197d0_PlaylistManager.class );
        intent.putExtra( "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", "Audioplayer_1587428595_396e6197d0_playlist.json" );
        // The playlist is handed to the manager before the SAVE request starts, the same order
        // expandPlaylist uses.
        Audioplayer_1587428595_396e6197d0_PlaylistManager.setCurrentPlaylist( currentPlaylist );
        startService( intent );
    }

    /**
     * Hands the given playlist to the audio service, carrying over the current track and player state of the
     * playlist the service already holds.
     *
     * @param p The playlist to link.
     */
    private void linkPlaylistToService(Playlist p) {
        // Nothing happens without both a service and a playlist.
        if ( audioService != null && p != null ) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if ( servicePlaylist != null ) {
                Playlist.prepare();
                // When the service holds a different object, its state is carried over only if it
                // is the same playlist.
                if ( !servicePlaylist.equals( currentPlaylist ) ) {
                    // Another playlist is playing, so the service is left untouched and keeps its
                    // own list.
                    if ( !servicePlaylist.isSamePlaylist( p ) ) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service's index is unset or no longer points to its current item,
                    // the index is recovered from p, first by item and then by URI. For example, a
                    // current item that now sits at position 7 in p gives index 7.
                    if ( index == -1 || !AudioItem.areSame( servicePlaylist.getItem( index ), audioService.getCurrentItem() ) ) {
                        AudioItem current = audioService.getCurrentItem();
                        if ( current != null ) {
                            index = p.indexOf( current );
                            if ( index == -1 ) {
                                index = p.indexOfUri( current.uri );
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // p's current index changes only for a valid index.
                    if ( p.isValidIndex( index ) ) {
                        p.setCurrentIndex( index );
                    }
                }
                // p takes the service's playback state whenever the service holds a playlist.
                p.playerState = audioService.getState();
            }
            // The service then plays from p, starting at position 0.
            audioService.setPlaylist( p );
            audioService.startPosition = 0;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Starts the refresh progress indicator, or remembers to do so once the menu item exists.
     */
    private void startRefreshProgress() {
        // Expands the refresh item's action view if the menu exists. Otherwise the start is
        // deferred until onCreateOptionsMenu.
        if ( refreshItem != null ) {
            android.support.v4.view.MenuItemCompat.expandActionView( refreshItem );
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Stops the refresh progress indicator.
     */
    private void stopRefreshProgress() {
        // Clearing the flag also cancels a deferred start.
        if ( refreshItem != null ) android.support.v4.view.MenuItemCompat.collapseActionView( refreshItem );
        startProgressWhenReady = false;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
        }
    }

    /**
     * Handles broadcasts from the audio service: state, position, now playing text and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Handles playback state, title and position changes.
         *
         * @param context current context.
         * @param intent publisher.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates the title, progress, buttons, blink and list rows from the service's
            // broadcasts.
            String intentAction = intent.getAction();
            // Broadcasts are ignored while the service plays another playlist or is absent.
            if ( !isPlayingCurrentPlaylist() ) return;
            if ( "com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED".equals(intentAction) ) {
                String state = intent.getStringExtra( "com.ixlerel.dev145147.app654778.extra.STATE" );
                intent.getIntExtra( "com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0 );
                // valueOf throws for a state name that is not a PlaybackState constant.
                AudioService.PlaybackState mpState = AudioService.PlaybackState.valueOf(state);
                switch (mpState) {
                    // Preparing shows the new title and the pause button, and resets progress and
                    // time.
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        updateControls(true);
                        stopBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    // Stopped resets progress and time, shows the play button, and clears a real
                    // title while leaving the placeholder.
                    case Stopped:
                        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updateControls(false);
                        stopBlink();
                        // Clearing the title only when it differs from no_track avoids replacing
                        // the placeholder with an empty string.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing performs a full refresh, which also restarts the progress updater.
                    case Playing:
                        refreshPlaybackUi();
                        updateControls(true);
                        stopBlink();
                        break;
                    // Paused shows the play button and blinks the time.
                    case Paused:
                        updateControls(false);
                        if (blinkTimer != null) blinkTimer.start();
                        break;
                }
                // The rows are redrawn after any state change, so their play states follow.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) adapter.notifyDataSetChanged();
            } else if ( "com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED".equals(intentAction) ) {
                if (seekBar != null) {
                    // A missing position extra moves the bar to 0.
                    int currentPos = intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPos);
                    setCurrentTime(TimeFormatter.format(currentPos));
                }
            } else if ( "com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction) ) {
                String title = intent.getStringExtra( "com.ixlerel.dev145147.app654778.extra.NOW_PLAYING_TEXT" );
                // An empty text shows the placeholder. A real text received while stopped clears
                // the title, unless it already shows the placeholder.
                if ( title == null || title.length() == 0 ) {
                    title = getString( R.string.no_track );
                } else if ( audioService != null ) {
                    if ( audioService.getState() == AudioService.PlaybackState.Stopped ) {
                        // Nothing is playing; clear the title unless it already shows "no track".
                        if ( statusText != null && !statusText.equals(getString(R.string.no_track)) ) {
                            title = "";
                        }
                    }
                }
                setTrackTitle( title );
            } else if ( "com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED".equals(intentAction) ) {
            } else if ( "com.ixlerel.dev145147.app654778.broadcast.ERROR".equals(intentAction) ) {
                // An error message replaces the title. A null message changes nothing.
                String errorMsg = intent.getStringExtra( "com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE" );
                if ( errorMsg != null ) setTrackTitle( errorMsg );
            }
        }
    }

    /**
     * Updates the button images based on the current playback state and its relation to the current playlist.
     * @param playing is the stream playing for the current playlist? This must be caller tested.
     */
    private void updateControls(boolean playing) {
        // Playing counts only for this playlist. For example, a service playing another screen's
        // playlist leaves the play button visible.
        boolean isPlaying = playing && isPlayingCurrentPlaylist();

        if ( playButton == null ) playButton = (ImageButton)findViewById( R.id.play );
        if ( playButton != null ) {
            if ( isPlaying ) {
                playButton.setVisibility( View.GONE );
            } else {
                playButton.setVisibility( View.VISIBLE );
            }
        }
        if ( pauseButton == null ) pauseButton = (ImageButton)findViewById( R.id.pause );
        if ( pauseButton != null ) {
            if ( isPlaying ) {
                pauseButton.setVisibility( View.VISIBLE );
            } else {
                pauseButton.setVisibility( View.GONE );
            }
        }
    }

    /**
     * Handles clicks on the player control buttons.
     */
    @Override
    public void onClick( View v ) {
        // Handles the six control buttons by view id.
        if ( v == null ) return;
        int id = v.getId();
        // Play hands this playlist to the service and starts it at the playlist's current index,
        // or at 0 without a playlist.
        if ( id == R.id.play ) {
            if ( audioService != null ) {
                audioService.setPlaylist( currentPlaylist );
                audioService.startPosition = 0;

                // The index comes from the local playlist, so a row picked with prev or next while
                // idle is the one that starts.
                int trackIndex = currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0;

                Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                intent.putExtra( "com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", trackIndex );
                intent.putExtra( "com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0 );
                startService( intent );
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if ( id == R.id.pause ) {
            if ( audioService != null ) {
                startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
            }
        } else if ( id == R.id.stop ) {
            if ( audioService != null ) {
                startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
            }
        } else if ( id == R.id.prev ) {
            // While the service plays this playlist, prev and next go to the service. Otherwise
            // they only move the local index and redraw the list, without playback.
            if ( isPlayingCurrentPlaylist() ) { // the service plays our playlist
                startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
            } else if ( currentPlaylist != null ) {
                // Moves the local playlist to the previous track.
                currentPlaylist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if ( id == R.id.next ) {
            if ( isPlayingCurrentPlaylist() ) { // the service plays our playlist
                startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
            } else if ( currentPlaylist != null ) {
                currentPlaylist.next( Playlist.AdvanceReason.MANUAL );
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if ( id == R.id.indicator_shuffle ) {
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE and announces the new mode
            // in a toast.
            if ( getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ) {
                setShuffleMode( Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on) );
            } else {
                setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off) );
            }
        } else if ( id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
            // for each.
            switch ( repeatMode ) {
                case OFF:
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song) );
                    break;
                case ONE_TRACK:
                    setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs) );
                    break;
                case ALL_TRACKS:
                    setRepeatMode( Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off) );
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // The item id is the list position set in onCreateTrackContextMenu, and -1 marks a menu item that
        // isn't ours. The group id selects the action.
        int pos = item.getItemId();
        if ( pos == -1 ) return super.onContextItemSelected( item );

        Intent action = null;
        // Groups 1 to 3 set system sounds, 4 shares, 6 shows track info, 11 to 19 act on playback
        // and the audio cache, and any other group goes to the superclass.
        switch ( item.getGroupId() ) {
            // Each sound needs the settings write permission first. requestWriteSettings returns
            // through onActivityResult with code 50, which then calls requestFileAccess.
            case 1:
                if ( ringtoneEnabled ) {
                    // With write access, the next step is the storage permission.
                    if ( canWriteSettings() ) {
                        requestFileAccess( 1, pos );
                    } else {
                        requestWriteSettings( 1, pos );
                    }
                }
                break;
            case 2:
                if ( notificationEnabled ) {
                    if ( canWriteSettings() ) {
                        requestFileAccess( 2, pos );
                    } else {
                        requestWriteSettings( 2, pos );
                    }
                }
                break;
            case 3:
                if ( alarmEnabled ) {
                    if ( canWriteSettings() ) {
                        requestFileAccess( 3, pos );
                    } else {
                        requestWriteSettings( 3, pos );
                    }
                }
                break;
            // The share text comes from nowPlayingText, with the app name as fallback. A missing
            // playlist or item shows a toast instead.
            case 4:
                if ( shareEnabled ) {
                    Intent shareIntent = null;
                    int failReason = 0;
                    if ( currentPlaylist != null ) {
                        AudioItem selected = currentPlaylist.getItem(pos);
                        if ( selected != null ) {
                            String message = nowPlayingText(selected);
                            if ( message.length() == 0 ) {
                                message = getString( R.string.listening_to, AppIdentity.getName(this, appNameResId) );
                            }
                            shareIntent = new Intent( Intent.ACTION_SEND );
                            shareIntent.setType( "text/plain" );
                            shareIntent.putExtra( Intent.EXTRA_TEXT, message );
                        } else {
                            failReason = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        failReason = R.string.error_no_playlist;
                    }
                    if ( failReason != 0 ) {
                        Toast.makeText( this, failReason, Toast.LENGTH_LONG ).show();
                    } else {
                        if ( shareIntent != null ) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;
            // Group 6 shows the progress dialog. Its onPrepareDialog starts the fetch for
            // trackInfoItem.
            case 6: // show track info
                if ( currentPlaylist != null ) {
                    AudioItem selected = currentPlaylist.getItem(pos);
                    if ( selected != null ) {
                        trackInfoItem = selected;
                        // Dialog 3 shows "getting track info".
                        showDialog( 3 );
                    }
                }
                break;
            // Audio cache menu items:
            case 11: // play track
                // Group 11 plays through the cache. A PLAY intent for this position is wrapped in
                // a PendingIntent and handed to the cache service with the download, along with a
                // pending reload of the playlist.
                if ( currentPlaylist != null ) {
                    AudioItem selected = currentPlaylist.getItem(pos);
                    if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code from IdGenerator, so a
                        // later request does not reuse an earlier one with matching intents.
                        int playRequestCode = IdGenerator.next();
                        String trackName = selected.title;
                        Intent playIntent = new Intent("com.ixlerel.dev145147.app654778.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", pos);
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587428595_396e6197d0_PlaylistManager.getActionPrefix());
                        if (trackName != null && !trackName.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TITLE", trackName);
                        }
                        // The manager's load intent is wrapped in its own PendingIntent and
                        // travels as an extra of the play intent.
                        Intent loadPlaylistIntent = Audioplayer_1587428595_396e6197d0_PlaylistManager.createLoadIntent(this, "Audioplayer_1587428595_396e6197d0_playlist.json");
                        PendingIntent refreshIntent = PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0);
                        playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_LOAD_INTENT", refreshIntent);
                        // The play intent itself becomes the autoplay PendingIntent. A null result
                        // shows a toast.
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                        if (autoPlayIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        } else {
                            // An unbound cache service is started with a DOWNLOAD intent. A bound
                            // one enqueues directly.
                            if (audioCacheService == null) {
                                Intent startCacheIntent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startCacheIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", selected.uri);
                                startCacheIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", true);
                                startCacheIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(startCacheIntent);
                            } else {
                                audioCacheService.enqueueDownload(selected.uri, false, true, autoPlayIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                }
                break;
            // Download and remove send an intent after the switch when the cache service isn't
            // bound, and call it directly when it is.
            case 12: // download
                if ( currentPlaylist != null ) {
                    AudioItem selected = currentPlaylist.getItem(pos);
                    if (selected != null) {
                        if (selected.isCacheable() && !selected.type.isLiveStream()) {
                            // Only cacheable items that aren't live streams are downloaded.
                            if (audioCacheService == null) {
                                action = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                action.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", selected.uri);
                                action.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
                            } else {
                                audioCacheService.startDownload(selected.uri);
                            }
                        }
                    }
                }
                break;
            // Cancel works only with a bound cache service.
            case 13: // cancel
                if ( currentPlaylist != null ) {
                    if ( audioCacheService != null ) {
                        AudioItem selected = currentPlaylist.getItem(pos);
                        if ( selected != null ) audioCacheService.cancelDownload( selected.uri );
                    }
                }
                break;
            // Groups 14 and 15 both play the track at pos.
            case 14:
                playTrack( pos );
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 15:
                playTrack( pos );
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop apply only when the row is the current track of this playlist in the
            // service. Auto-resume is turned off first.
            case 16: // pause
                if ( audioService != null && currentPlaylist != null ) {
                    // Checks that the service holds this playlist.
                    if ( currentPlaylist.isSamePlaylist(audioService.getPlaylist()) ) {
                        if ( currentPlaylist.isCurrentIndex(pos) ) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
                        }
                    }
                }
                break;
            case 17: // stop
                if ( audioService != null && currentPlaylist != null ) {
                    if ( currentPlaylist.isSamePlaylist( audioService.getPlaylist()) ) {
                        if ( currentPlaylist.isCurrentIndex(pos) ) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                        }
                    }
                }
                break;
            // Group 18 restarts a track from the start. The current track seeks to 0, and cached
            // progress is reset to 0 when the cache service is bound.
            case 18:
                if ( audioService != null && currentPlaylist != null ) {
                    boolean tracksChanged = false;

                    // This is the service's current track of this playlist.
                    if ( currentPlaylist.isSamePlaylist( audioService.getPlaylist() ) && currentPlaylist.isCurrentIndex(pos) ) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getUri(pos), 0);
                        }
                        tracksChanged = true;
                    } else if ( audioCacheService != null ) {
                        // Other rows only have their cached progress reset.
                        audioCacheService.setProgress(currentPlaylist.getUri(pos), 0);
                        tracksChanged = true;
                    }

                    if ( tracksChanged ) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if ( adapter != null ) adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Remove deletes the cached file of the row's track.
            case 19: // remove
                if ( currentPlaylist != null ) {
                    AudioItem selected = currentPlaylist.getItem(pos);
                    if ( selected != null ) {
                        // An unbound cache service gets a DELETE intent.
                        if ( audioCacheService == null ) {
                            action = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            action.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", selected.uri);
                        } else {
                            audioCacheService.deleteCachedFile( selected.uri );
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected( item );
        }

        // Groups 12 and 19 leave this intent set when the cache service is not bound.
        if ( action != null ) {
            startService( action );
        }

        return true;
    }

    /**
     * Dialog 2 shows track info and dialog 3 shows fetch progress. Any other id goes to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog;
        android.support.v7.app.AlertDialog.Builder builder;
        switch ( id ) {
            // Track info dialog.
            case 2:
                // The inflated view is kept, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll.
                trackInfoView = LayoutInflater.from(this).inflate( R.layout.audio_track_info, null );
                builder = new android.support.v7.app.AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView( trackInfoView )
                    .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            showingTrackInfo = false;
                        }
                    } )
                    .setOnCancelListener( new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    } );
                dialog = builder.create();
                break;
            // An indeterminate progress dialog is shown while the info is fetched.
            case 3:
                dialog = new ProgressDialog( this );
                ( (ProgressDialog)dialog ).setMessage( this.getString(R.string.getting_track_info) );
                ( (ProgressDialog)dialog ).setIndeterminate( true );
                // Cancelling it stops the fetch and drops the item.
                dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        if ( trackInfoTask != null ) {
                            trackInfoTask.cancel( true );
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // The dialog is removed rather than dismissed, so the next
                            // showDialog(3) builds it again.
                            removeDialog( 3 );
                        }
                    }
                } );
                break;
            default:
                dialog = super.onCreateDialog( id );
        }
        return dialog;
    }

    /**
     * Called before each display. Dialog 2 is filled from the trackInfo fields, and dialog 3
     * starts the fetch.
     */
    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
        super.onPrepareDialog( id, dialog );
        switch ( id ) {
            case 2: // track info
            // Filled only while showingTrackInfo is set and the view exists.
            if ( showingTrackInfo && trackInfoView != null ) {
                TextView tv = (TextView)trackInfoView.findViewById( R.id.title_text );
                if ( tv != null ) {
                    // An empty title shows the track_has_no_title string.
                    tv.setText( trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title) );
                }

                tv = (TextView)trackInfoView.findViewById( R.id.artist_text );
                View heading = trackInfoView.findViewById( R.id.artist_heading );
                View line = trackInfoView.findViewById( R.id.artist_line );
                // Artist, album, year, stream details and description each show their heading,
                // line and text only when non-empty. Otherwise all three are hidden.
                if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                    if ( heading != null ) heading.setVisibility( View.VISIBLE );
                    if ( line != null ) line.setVisibility( View.VISIBLE );
                    if ( tv != null ) {
                        tv.setText( trackInfoArtist );
                        tv.setVisibility( View.VISIBLE );
                    }
                } else {
                    if ( heading != null ) heading.setVisibility( View.GONE );
                    if ( line != null ) line.setVisibility( View.GONE );
                    if ( tv != null ) tv.setVisibility( View.GONE );
                }

                tv = (TextView)trackInfoView.findViewById( R.id.album_text );
                heading = trackInfoView.findViewById( R.id.album_heading );
                line = trackInfoView.findViewById( R.id.album_line );
                if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                    if ( heading != null ) heading.setVisibility( View.VISIBLE );
                    if ( line != null ) line.setVisibility( View.VISIBLE );
                    if ( tv != null ) {
                        tv.setText( trackInfoAlbum );
                        tv.setVisibility( View.VISIBLE );
                    }
                } else {
                    if ( heading != null ) heading.setVisibility( View.GONE );
                    if ( line != null ) line.setVisibility( View.GONE );
                    if ( tv != null ) tv.setVisibility( View.GONE );
                }

                tv = (TextView)trackInfoView.findViewById( R.id.year_text );
                heading = trackInfoView.findViewById( R.id.year_heading );
                line = trackInfoView.findViewById( R.id.year_line );
                if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                    if ( heading != null ) heading.setVisibility( View.VISIBLE );
                    if ( line != null ) line.setVisibility( View.VISIBLE );
                    if ( tv != null ) {
                        tv.setText( trackInfoYear );
                        tv.setVisibility( View.VISIBLE );
                    }
                } else {
                    if ( heading != null ) heading.setVisibility( View.GONE );
                    if ( line != null ) line.setVisibility( View.GONE );
                    if ( tv != null ) tv.setVisibility( View.GONE );
                }

                tv = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
                heading = trackInfoView.findViewById( R.id.shoutcast_heading );
                line = trackInfoView.findViewById( R.id.shoutcast_line );
                if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                    if ( heading != null ) heading.setVisibility( View.VISIBLE );
                    if ( line != null ) line.setVisibility( View.VISIBLE );
                    if ( tv != null ) {
                        tv.setText( trackInfoShoutcast );
                        tv.setVisibility( View.VISIBLE );
                    }
                } else {
                    if ( heading != null ) heading.setVisibility( View.GONE );
                    if ( line != null ) line.setVisibility( View.GONE );
                    if ( tv != null ) tv.setVisibility( View.GONE );
                }

                tv = (TextView)trackInfoView.findViewById( R.id.description_text );
                heading = trackInfoView.findViewById( R.id.description_heading );
                line = trackInfoView.findViewById( R.id.description_line );
                if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                    if ( heading != null ) {
                        heading.setVisibility( View.VISIBLE );
                    }
                    if ( line != null ) {
                        line.setVisibility( View.VISIBLE );
                    }
                    if ( tv != null ) {
                        tv.setText( trackInfoDescription );
                        tv.setVisibility( View.VISIBLE );
                        final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if ( sv != null ) {
                            // The scroll is posted, so it runs after layout gives the scroll view
                            // its content height.
                            sv.post( new Runnable() {
                                @Override
                                public void run() {
                                    sv.scrollTo(0, trackInfoScrollY);
                                }
                              }
                            );
                        }
                    }
                } else {
                    if ( heading != null ) {
                        heading.setVisibility(View.GONE);
                    }
                    if ( line != null ) {
                        line.setVisibility(View.GONE);
                    }
                    if ( tv != null ) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
            break;
            // Starts the fetch that matches the item's kind. Each path reaches the info dialog
            // through a callback or a posted runnable.
            case 3: // get track info
            AudioItem item = trackInfoItem;
            if ( item != null ) {
                // Live streams are queried with StreamInfoTask.
                if ( item.type.isLiveStream() ) { // LIVE STREAM
                    // A URI equal to lastBadHtml skips the query and shows empty stream info at
                    // once.
                    if ( isNewHtml( item.uri ) ) {
                        trackInfoItem = item;
                        Audioplayer_1587428595_396e6197d0_ItemFetchListener callback = new Audioplayer_1587428595_396e6197d0_ItemFetchListener( this, item );
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    } else {
                        // No task is started for that URI.
                        showTrackInfo( item, StreamInfo.empty() );
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback( this, item );
                    // Assets are opened from the APK, under the playlist folder when one is set.
                    // For example, folder "audio" and URI "a.mp3" give "audio/a.mp3".
                    if ( item.isAsset() ) { // asset
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = item.uri;
                            String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                            // A null or empty folder leaves the URI as it is.
                            if ( folder != null && !"".equals(folder) ) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd( uri );
                            task.execute(afd);
                        } catch ( IOException e ) {
                            // A failed open clears the fetch and posts TrackInfoRunnable for the
                            // item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post( new TrackInfoRunnable(this, item) );
                            }
                        }
                    } else {
                        // Remote items are fetched by URI with RemoteInfoTask.
                        RemoteInfoTask task = new RemoteInfoTask( callback );
                        trackInfoTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // A missing item posts the error runnable.
                if ( handler != null ) handler.post( new TrackInfoErrorRunnable(this) );
            }
            break;
        }
    }

    /**
     * Does the current {@link AudioService} represent the current application playlist?
     *
     * @return {@code true} if it is true; false, otherwise.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Starts playing the given track.
     *
     * @param position The position of the track in the local playlist.
     */
    private void playTrack(int position) {
        // The local index moves first, even when no service exists to play.
        if ( currentPlaylist != null ) currentPlaylist.setCurrentIndex(position);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The item is looked up through the adapter. A missing adapter or item starts nothing.
        AudioItem item = adapter != null ? ( (AudioListAdapter)adapter ).getItem(position) : null;
        if ( item != null ) {
            // Playback starts only when the service is known. It then plays this playlist from
            // start position 0 with auto-resume off.
            if ( audioService != null ) {
                audioService.setPlaylist( currentPlaylist );
                audioService.startPosition = 0;
                audioService.setAutoResume( false );

                // start service
                Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                intent.putExtra( "com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", position );
                // The track index travels in the play intent.
                startService( intent );

                // A null titleView makes the next refresh take the title from the service.
                titleView = null;
                // If the service was not bound, the play intent doubles as the bind intent.
                // Otherwise the controls are refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Stops the blinking of the current time and leaves it visible.
     */
    private void stopBlink() {
        // Needs the time view. If it was never looked up, the timer keeps running.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the name of the track we are currently playing.
     *
     * @param title The title to set.
     */
    private void setTrackTitle( String title ) {
        // statusText is updated even without a view, so the text survives into the saved state.
        statusText = title;
        if ( titleView == null ) {
            titleView = (TextView)findViewById( R.id.track_title );
        }
        if ( titleView != null ) {
            titleView.setText( title );
        }
    }

    /**
     * Sets the current time of the audio player.
     * @param ms {@code String} The formatted time.
     */
    private void setCurrentTime( String ms ) {
        // The view is looked up lazily on first use.
        if ( currentTimeView == null ) currentTimeView = (TextView)findViewById( R.id.time_current );
        if ( currentTimeView != null ) currentTimeView.setText( ms );
    }

    /**
     * Sets the time duration of the audio track.
     * @param ms {@code String} The formatted time.
     */
    private void setTotalTime( String ms ) {
        if ( totalTimeView == null ) totalTimeView = (TextView)findViewById( R.id.time_total );
        if ( totalTimeView != null ) totalTimeView.setText( ms );
    }

    /**
     * Builds the two-button dialog used by both permission flows.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener ) {
        // Both buttons share clickListener, which tells them apart by its which argument. Back and
        // outside taps go to cancelListener.
        new android.support.v7.app.AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( android.R.string.ok, clickListener )
                .setNegativeButton( android.R.string.cancel, clickListener )
                .setOnCancelListener( cancelListener )
                .create()
                .show();
    }

    /**
     * Stores the request and shows an explanation. OK opens the system screen for write-settings
     * access, and Cancel drops the request.
     */
    private void requestWriteSettings( final int type, final int pos ) {
        pendingType = type;
        pendingPosition = pos;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The system settings screen for this package's write-settings
                                // access opens, with result code 50.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev145147.app654778"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                            // A negative button or any other choice clears the pending request.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingPosition = -1;
                    }
                }
        );
    }

    /**
     * Code 50 returns from the settings screen. The result code is not used, and access is checked
     * again instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == 50 ) {
            // With access granted, the flow continues to the storage permission step. For example,
            // a ringtone request for row 3 becomes requestFileAccess(1, 3).
            if (canWriteSettings()) {
                // Both pending values must still be set.
                if (pendingType != -1 && pendingPosition != -1) {
                    requestFileAccess(pendingType, pendingPosition);
                }
            } else {
                pendingType = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected void setContentView() {
        setContentView( R.layout.audio_main );
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.matches(this, "material");
    }

    /**
     * A background of -1 leaves the controls' background alone. The foreground goes to
     * applyToolbarColor, where -1 means derive from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int background, int foreground) {
        // The music control bar takes the toolbar background.
        if ( background != -1 ) {
            toolbarColor = background;

            LinearLayout musicControls = (LinearLayout)findViewById( R.id.music_controls );
            if (musicControls != null) {
                musicControls.setBackgroundColor( toolbarColor );
            }
        }
        // The icons are recolored with the foreground.
        applyToolbarColor(foreground);
    }

    /**
     * Sets activeTint and inactiveTint, then paints the play, pause, prev and next icons, the
     * title and both time labels active, and the shuffle and repeat indicators inactive.
     */
    private void applyToolbarColor( int color ) {
        // With -1, the active tint is the primary text color of the toolbar theme. If no toolbar
        // theme is found, the previous tint stays.
        if (color == -1) {
            int toolbarId = ThemeUtils.resolveResourceId( this, R.attr.toolbar_theme );
            if ( toolbarId != 0 ) {
                color = ThemeUtils.getPrimaryTextColor( ThemeUtils.getThemedContext( this, toolbarId ) );
                activeTint = color;
            }
        } else {
            activeTint = color;
        }
        // The inactive tint starts equal to the active one and becomes the theme's secondary text
        // color when a toolbar theme exists.
        inactiveTint = activeTint;
        int toolbarId = ThemeUtils.resolveResourceId( this, R.attr.toolbar_theme );
        if ( toolbarId != 0 ) {
            inactiveTint = ThemeUtils.getSecondaryTextColor( ThemeUtils.getThemedContext( this, toolbarId ), activeTint );
        }
        // Each view is looked up and skipped if missing.
        ImageView icon = (ImageView)findViewById(R.id.play);
        if ( icon != null ) icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        icon = (ImageView)findViewById(R.id.pause);
        if ( icon != null ) icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        TextView label = (TextView)findViewById(R.id.track_title);
        if ( label != null ) label.setTextColor(activeTint);
        label = (TextView)findViewById(R.id.time_current);
        if ( label != null ) label.setTextColor( activeTint );
        icon = (ImageView)findViewById(R.id.prev);
        if ( icon != null ) icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        icon = (ImageView)findViewById(R.id.next);
        if ( icon != null ) icon.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        icon = (ImageView)findViewById(R.id.indicator_shuffle);
        if ( icon != null ) icon.setColorFilter( inactiveTint, PorterDuff.Mode.SRC_IN);
        icon = (ImageView)findViewById(R.id.indicator_repeat);
        if ( icon != null ) icon.setColorFilter( inactiveTint, PorterDuff.Mode.SRC_IN);
        label = (TextView)findViewById(R.id.time_total);
        if ( label != null ) label.setTextColor(activeTint);
    }

    /**
     * False for a null URI or one equal to lastBadHtml. Only such URIs skip the stream query.
     */
    private boolean isNewHtml(String uri) {
        //noinspection RedundantIfStatement
        if (uri == null || uri.equals(lastBadHtml)) {
            return false;
        }
        return true;
    }

    /**
     * Clears the fetch at once, then, on the handler's thread, swaps progress dialog 3 for info
     * dialog 2 filled from the item and stream info.
     */
    void showTrackInfo( final AudioItem item, final StreamInfo streamInfo ) {
        trackInfoTask = null;
        trackInfoItem = null;
        if ( handler != null ) {
            // The dialog work runs through the handler, on the thread that created the activity.
            handler.post( new Runnable() {
                @Override
                public void run() {
                    removeDialog( 3 ); // "Getting Track Info"
                    setTrackInfo( item, streamInfo );
                    // New info opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( 2 );
                    isNewHtml( item.uri );
                }
            } );
        }
    }

    /**
     * Fills the fields shown by dialog 2. Artist, album and year are blanked, so their rows are
     * hidden, and the description comes from the item.
     */
    private void setTrackInfo( AudioItem item, StreamInfo streamInfo ) {
        // A null streamInfo, or one identical to StreamInfo.empty(), shows only the item title and
        // leaves the stream details empty.
        if ( streamInfo == null || streamInfo == StreamInfo.empty() ) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            final String nl = System.getProperty("line.separator");
            // A song title is added under the station title after a blank line. For example,
            // "Radio X" and "Tune" give "Radio X", two line separators, then "Tune".
            if ( streamInfo.getSongTitle().length() > 0 ) {
                trackInfoTitle = item.title + nl + nl + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // The stream summary lists, one per line, online or offline, current and unique
            // listeners, peak, max and bitrate.
            StringBuilder sb = new StringBuilder()
                    .append( getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) )
                    .append(nl)
                    .append( getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) )
                    .append(nl)
                    .append( getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) )
                    .append(nl)
                    .append( getString(R.string.metadata_max_listeners, streamInfo.maxListeners) ).
                    append(nl)
                    .append( getString(R.string.metadata_bitrate, streamInfo.bitrate) );
            trackInfoShoutcast = sb.toString();
        }
        // These stay empty for every item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

}
