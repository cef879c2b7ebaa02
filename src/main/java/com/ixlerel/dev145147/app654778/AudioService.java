/*
 * Plays the shared Playlist's current track in one MediaPlayer at a time. Start commands carry
 * PLAY, PAUSE, STOP, NEXT and PREVIOUS actions built from one prefix. playCurrent releases the old
 * player, sets a source from assets, a saved cache file or the network, and prepares it
 * asynchronously; onPrepared then seeks to startPosition and starts. Every state change goes
 * through setState, which copies the state into the playlist, broadcasts it and keeps the service
 * in the foreground for any state other than Stopped. Completion advances in play order, and
 * errors stop playback and broadcast a message.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The playback service. The screens bind it, hand it their playlist and send it PLAY, PAUSE, STOP, NEXT and
 * PREVIOUS; it plays the playlist's current track through MediaPlayer, reports its state, position, title and
 * errors by local broadcasts, and shows a foreground notification while a track is loaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing lasts from setting a source until onPrepared. Stopped is also the state after an
     * error.
     */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.ixlerel.dev145147.app654778.";
    private static final String ACTION = PREFIX + "audio.action.";
    private static final String EXTRA = PREFIX + "extra.";
    private static final String BROADCAST = PREFIX + "broadcast.";
    private static final String CHANNEL_ID = "audio_player";
    private static final int NOTIFICATION_ID = 1;

    // the created instance, which the managers' hooks reach
    private static volatile AudioService running;

    /** The offset in ms at which the next PLAY starts its track. */
    public int startPosition;

    /**
     * Shared with the screens, which read its playerState and current index; the service writes
     * both.
     */
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    // the track that the player holds, and whether it is ready
    private AudioItem loadedItem;
    /**
     * Set only in onPrepared and cleared by releasePlayer, so it guards duration, position and
     * seeking.
     */
    private boolean prepared;
    private boolean streaming;
    private boolean autoResume;
    /**
     * Copied from each PLAY and echoed in every STATE_CHANGED.
     */
    private int playerType;
    private String nowPlayingText = "";
    // a download-and-play request that waits for its playlist to be loaded
    private String pendingPlaylistId;
    private int pendingTrackIndex;

    /** A manager loaded this playlist from its file: a PLAY that waits for it goes on. */
    static void onPlaylistLoaded(final Playlist playlist) {
        // Posted to the main thread, where start commands also run, so the pending fields and the
        // player are touched from one thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                // Only the playlist that a PLAY is waiting for, matched by id, is taken. Clearing
                // pendingPlaylistId serves the request once, and later loads are ignored.
                if (service != null && playlist != null && playlist.id != null
                        && playlist.id.equals(service.pendingPlaylistId)) {
                    service.pendingPlaylistId = null;
                    service.setPlaylist(playlist);
                    service.play(service.pendingTrackIndex);
                }
            }
        });
    }

    /** A manager expanded a playlist into this one; the screen hands it over. */
    static void onPlaylistExpanded(Playlist playlist) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and cleared in onDestroy only while it is still this instance, so
        // onPlaylistLoaded reaches a live service or none.
        running = this;
        // Notification channels exist from Android O on. Creating a channel that already exists
        // updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action changes nothing. START_NOT_STICKY keeps the system
        // from recreating the service after killing it.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", 0);
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
            // Example: a request for playlist "b" with a load intent while "a" is shared is
            // deferred. The same id, or a request without a load intent, plays the index in the
            // current playlist at once.
            if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // download-and-play of another playlist: its manager loads it, and onPlaylistLoaded plays it
                pendingPlaylistId = playlistId;
                pendingTrackIndex = index;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled load intent drops the request, since no load would then call
                    // onPlaylistLoaded for it.
                    pendingPlaylistId = null;
                }
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            advance(Playlist.AdvanceReason.MANUAL);
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null) {
                // before the first track (repeat off) the current one starts again
                playlist.previous();
                playCurrent();
            }
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The screens share their playlist object with the service; PLAY's index refers to it. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Whether playback goes on by itself after an interruption; the screens turn it off. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Whether a track is loaded and ready, so that its duration and position can be read. */
    public boolean isPrepared() {
        return prepared;
    }

    /** Whether the track comes from the network, not from the app or a saved copy. */
    public boolean isStreaming() {
        return streaming;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    /** The track's length in ms, or -1 while it is unknown or for a live stream. */
    public int getDuration() {
        // loadedItem is set in playCurrent before its player can become prepared. Live streams
        // give -1 by type, without asking the player.
        return prepared && !loadedItem.type.isLiveStream() ? player.getDuration() : -1;
    }

    /** The position in ms, or -1 while no track is ready. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            // The requested position is broadcast at once, before the player has finished seeking.
            sendPosition(position);
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    // PLAY: a paused track resumes; any other starts at startPosition
    private void play(int index) {
        // With index -1, next(MANUAL) picks the first track in play order. When next returns
        // false, -1 stays and the validity check ends the call.
        if (index == -1 && playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
            // the play button before any track was chosen: the first in play order
            index = playlist.getCurrentIndex();
        }
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // Playback resumes only when the same AudioItem object is paused in the player. Another
        // track, or an equal uri in another object, starts over through playCurrent.
        if (state == PlaybackState.Paused && playlist.getItem(index) == loadedItem) {
            player.start();
            playlist.setCurrentIndex(index);
            setState(PlaybackState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        playCurrent();
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            // A pause in any other state is ignored, so Preparing cannot be paused.
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        // stopSelf ends the started service, and a screen that is still bound keeps it alive until
        // it unbinds.
        releasePlayer();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    // moves on in play order (the shuffle order in SHUFFLE mode); with no next track playback stops
    private void advance(Playlist.AdvanceReason reason) {
        if (playlist != null && playlist.next(reason)) {
            playCurrent();
        } else {
            stop();
        }
    }

    private void playCurrent() {
        // Releasing first also clears prepared and streaming, so no reader sees the old track
        // while the new one prepares.
        releasePlayer();
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            stop();
            return;
        }
        loadedItem = item;
        nowPlayingText = item.title != null ? item.title : "";
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                AssetFileDescriptor file = getAssets().openFd(
                        folder != null && !folder.isEmpty() ? folder + "/" + item.uri : item.uri);
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // MediaPlayer needs the caller's descriptor only during setDataSource, so it is
                // closed right after.
                file.close();
            } else {
                // a complete saved copy in the cache file that the screens share plays instead of the network
                AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
                // The saved copy plays only for a cacheable track marked complete in the shared
                // map. When cache is null, streaming is true, so the ternary never calls
                // getFilePath on null.
                streaming = !(item.isCacheable() && cache != null && cache.isCached(item.uri));
                player.setDataSource(streaming ? item.uri : cache.getFilePath(item.uri));
            }
            // Preparing is set before prepareAsync, so the notification and STATE_CHANGED go out
            // first, followed by TRACK_CHANGED and the title.
            setState(PlaybackState.Preparing);
            send(new Intent(BROADCAST + "TRACK_CHANGED"));
            send(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
            player.prepareAsync();
        } catch (Exception e) {
            // Any failure while opening or setting the source, a missing asset included, ends in
            // fail.
            fail("Unable to play " + nowPlayingText + ": " + e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // An offset of zero or less starts from the beginning without a seek.
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        mp.start();
        setState(PlaybackState.Playing);
        sendPosition(mp.getCurrentPosition());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When there is no next track, advance stops playback and the service.
        advance(Playlist.AdvanceReason.END_OF_TRACK);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("Playback error " + what + " (" + extra + ") in " + nowPlayingText);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would advance to the next track.
        return true;
    }

    // ends Stopped, then reports the error, which the screens show in place of the title
    private void fail(String message) {
        // stop runs first, so the screens get STATE_CHANGED with Stopped before the ERROR message.
        stop();
        send(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        streaming = false;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The list rows read this copy to show the playing and paused status.
            playlist.playerState = newState;
        }
        send(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType));
        if (newState == PlaybackState.Stopped) {
            // Only Stopped leaves the foreground and removes the notification. Preparing, Playing
            // and Paused each rebuild it, so its buttons follow the state.
            stopForeground(true);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    }

    private void sendPosition(int position) {
        send(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // the controls send the same actions as the screens; the content opens the playlist's screen
    private Notification buildNotification() {
        // With no playlist the index is -1, and PLAY with -1 then picks the first track in play
        // order.
        int index = playlist != null ? playlist.getCurrentIndex() : -1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.audio_notification_previous),
                        command(getPreviousAction(), index));
        // Paused shows a play button; every other state shows pause.
        if (state == PlaybackState.Paused) {
            builder.addAction(android.R.drawable.ic_media_play, getString(R.string.audio_notification_play),
                    command(getPlayAction(), index));
        } else {
            builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.audio_notification_pause),
                    command(getPauseAction(), index));
        }
        builder.addAction(android.R.drawable.ic_media_next, getString(R.string.audio_notification_next),
                command(getNextAction(), index))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.menu_stop),
                        command(getStopAction(), index));
        if (playlist != null && playlist.ownerClassName != null) {
            try {
                // The owner screen is found by its class name and opened with the fromNotification
                // extra set.
                Intent open = new Intent(this, Class.forName(playlist.ownerClassName))
                        .putExtra("fromNotification", true);
                builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } catch (ClassNotFoundException e) {
                // a playlist whose screen is not in the app opens nothing
            }
        }
        return builder.build();
    }

    private PendingIntent command(String action, int index) {
        Intent intent = new Intent(action, null, this, AudioService.class).putExtra(EXTRA + "TRACK_INDEX", index);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists,
        // so each rebuild carries the current track index.
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
