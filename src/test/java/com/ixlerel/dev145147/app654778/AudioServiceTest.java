/*
 * Binds a real AudioService, hands it playlists built from a screen's resource arrays, and sends
 * it PLAY, PAUSE, NEXT and STOP through onStartCommand. In setUp, ShadowMediaPlayer is told each
 * data source's duration and preparation delay. Idling the main looper for a set time in after
 * therefore moves the player through preparation, completion and scheduled errors. A receiver
 * appends each broadcast state, or ERROR, to heard, and after returns and clears that text. Each
 * assertion so sees only what happened since the last call.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** AudioService driven as the screens drive it: bound, handed a playlist, sent commands, heard by its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static final String P = "com.ixlerel.dev145147.app654778.";
    /**
     * Prefix of the screen's playlist ids and resource arrays, used as it stands.
     */
    private static final String ID = "Audioplayer_1587428030_9f73b5edfd";
    /**
     * The player never fetches these URLs; ShadowMediaPlayer answers for them from the media info
     * registered in setUp.
     */
    private static final String REMOTE = "http://127.0.0.1:8765/audio/intro.wav";
    private static final String LIVE = "http://127.0.0.1:8765/stream";

    private final Context context = RuntimeEnvironment.getApplication();
    // the states (and ERROR) that the service broadcast, in order
    private final StringBuilder heard = new StringBuilder();
    private AudioService service;

    @Before
    public void setUp() throws IOException {
        // the host's media player knows the asset by its descriptor's offset, the remote file by its URL
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // MediaInfo takes a duration and a preparation delay: the bells asset lasts 2000 ms and
        // takes 100 ms to prepare.
        AssetFileDescriptor bells = context.getAssets().openFd("bells.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bells.getFileDescriptor(), bells.getStartOffset(),
                bells.getLength()), new ShadowMediaPlayer.MediaInfo(2000, 100));
        // Every source takes 100 ms to prepare, so after(200) sees both Preparing and Playing;
        // LIVE lasts an hour.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REMOTE), new ShadowMediaPlayer.MediaInfo(3000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(3600000, 100));

        IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
        filter.addAction(P + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String state = intent.getStringExtra(P + "extra.STATE");
                // A broadcast without a STATE extra, the ERROR action, is written as ERROR.
                heard.append(state != null ? state : "ERROR").append(' ');
            }
        }, filter);

        Intent start = new Intent(P + "audio.action.START", null, context, AudioService.class);
        // onBind returns a ServiceBinder whose serviceRef reaches the instance, so the test calls
        // the service directly from then on.
        ServiceBinder<?> binder = (ServiceBinder<?>) Robolectric.buildService(AudioService.class, start).create()
                .get().onBind(start);
        service = (AudioService) binder.serviceRef.get();
    }

    private Playlist screenPlaylist(String playlistId) {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context).fromResources(context,
                R.array.Audioplayer_1587428030_9f73b5edfd_track_files, R.array.Audioplayer_1587428030_9f73b5edfd_track_titles,
                R.array.Audioplayer_1587428030_9f73b5edfd_track_descriptions, R.array.Audioplayer_1587428030_9f73b5edfd_track_types);
        builder.playlistId = playlistId;
        // The notification's content intent opens this class, which the first test checks.
        builder.ownerClassName = AudioServiceTest.class.getName();
        return builder.build();
    }

    private static Intent command(String action, int index) {
        // PLAYER_TYPE is always 0; commands that need no track pass -1 as the index.
        return new Intent(P + "audio.action." + action).putExtra(P + "extra.TRACK_INDEX", index)
                .putExtra(P + "extra.PLAYER_TYPE", 0);
    }

    /** Hands the service the playlist as a screen does, then sends the command. */
    private void send(Playlist playlist, String action, int index) {
        // The playlist, start position and auto-resume are set again before every command, so
        // earlier commands leave none of them behind.
        service.setPlaylist(playlist);
        service.startPosition = 0;
        service.setAutoResume(false);
        service.onStartCommand(command(action, index), 0, 1);
    }

    /** What the service broadcast while the host's clock ran this far. */
    private String after(long millis) {
        // idleFor advances the main looper's clock, so timed player events in that span fire
        // before the states are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        String states = heard.toString().trim();
        // Clearing heard makes each call report only its own span.
        heard.setLength(0);
        return states;
    }

    @Test
    public void playAnAssetThenPauseResumeAndStop() throws Exception {
        // the play button of a screen where no track was chosen yet
        Playlist playlist = screenPlaylist(ID + "/playlist_1");
        // No track was chosen yet, so the current index is passed; it must resolve to 0.
        send(playlist, "PLAY", playlist.getCurrentIndex());
        assertEquals("Preparing Playing", after(200));
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(2000, service.getDuration());
        assertEquals("Bells", service.getNowPlayingText());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playerState);

        // the notification's controls send the same commands; its content opens the playlist's owner
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The second action is the pause control while a track plays.
        assertEquals(P + "audio.action.PAUSE", shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AudioServiceTest.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        service.onStartCommand(command("PAUSE", -1), 0, 2);
        // A paused player sends nothing more during the 500 ms.
        assertEquals("Paused", after(500));
        int position = service.getCurrentPosition();
        send(playlist, "PLAY", 0);
        // after(0) runs only what is already queued; playback resumes at the paused position.
        assertEquals("Playing", after(0));
        assertEquals(position, service.getCurrentPosition());

        service.onStartCommand(command("STOP", -1), 0, 3);
        assertEquals("Stopped", after(0));
        // With no track loaded the duration is -1.
        assertEquals(-1, service.getDuration());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void nextAndCompletionFollowTheRepeatMode() {
        Playlist playlist = screenPlaylist(ID + "/playlist_1");
        // the last track is the live stream, which has no duration
        send(playlist, "PLAY", 2);
        assertEquals("Preparing Playing", after(200));
        assertTrue(service.isStreaming());
        assertEquals(-1, service.getDuration());
        // Under the default repeat mode, NEXT from the last track stops instead of wrapping.
        service.onStartCommand(command("NEXT", -1), 0, 2);
        assertEquals("Stopped", after(200));

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(playlist, "PLAY", 2);
        after(200);
        // With ALL_TRACKS, NEXT from the last track wraps to index 0.
        service.onStartCommand(command("NEXT", -1), 0, 3);
        assertEquals("Preparing Playing", after(200));
        assertEquals(0, playlist.getCurrentIndex());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // Bells began playing during the previous after(200) and lasts 2000 ms, so it completes in
        // this span and ONE_TRACK restarts it at index 0.
        assertEquals("Preparing Playing", after(2000));
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void aSavedCopyPlaysInsteadOfTheNetwork() {
        // The map marks REMOTE as saved under intro.wav and is placed in the static slot for
        // audio_cache.dat.
        AudioCacheMap cache = new AudioCacheMap();
        cache.setFilePath(REMOTE, "intro.wav");
        cache.setCached(REMOTE, true);
        AudioCacheService.putCacheMap("audio_cache.dat", cache);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(REMOTE)), new ShadowMediaPlayer.MediaInfo(3000, 100));
        // REMOTE fails while the saved path has media, so reaching Playing with isStreaming false
        // proves the saved copy played.
        ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("offline"));
        send(screenPlaylist(ID + "/playlist_1"), "PLAY", 1);
        assertEquals("Preparing Playing", after(200));
        assertFalse(service.isStreaming());
        // The static map outlives the test, so it is cleared here.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
    }

    @Test
    public void aFailingDataSourceOrPlayerGivesAnError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE), new IOException("unreachable"));
        Playlist playlist = screenPlaylist(ID + "/playlist_1");
        send(playlist, "PLAY", 2);
        // Failing while setting the source gives Stopped and ERROR with no Preparing.
        assertEquals("Stopped ERROR", after(200));

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 100);
        // An error with what 1 and extra -1004 is raised 500 ms into the track, inside the 1000 ms
        // idle.
        broken.scheduleErrorAtOffset(500, 1, -1004);
        // This replaces the media info REMOTE was given in setUp.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REMOTE), broken);
        send(playlist, "PLAY", 1);
        assertEquals("Preparing Playing Stopped ERROR", after(1000));
    }

    @Test
    public void downloadAndPlayLoadsItsPlaylistThroughTheManagerFirst() throws Exception {
        String file = ID + "_playlist.json";
        Playlist saved = screenPlaylist(ID + "/playlist_2");
        new Playlist.PlaylistLoader(saved).save(context, file);
        // The service holds playlist_1, while the command names playlist_2.
        service.setPlaylist(screenPlaylist(ID + "/playlist_1"));

        Intent play = command("PLAY", 0).putExtra(P + "extra.PLAYLIST_ID", saved.id)
                .putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1587428030_9f73b5edfd_PlaylistManager.getNamePrefix())
                .putExtra(P + "extra.TITLE", "Bells")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1,
                        Audioplayer_1587428030_9f73b5edfd_PlaylistManager.newLoadIntent(context, file), PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(play, 0, 1);
        // The first effect of PLAY is to start the playlist manager with the load intent, not to
        // play.
        Intent load = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Audioplayer_1587428030_9f73b5edfd_PlaylistManager.class.getName(), load.getComponent().getClassName());

        // Running the manager by hand delivers the saved playlist; only then do playback and the
        // new playlist id follow.
        Robolectric.buildIntentService(Audioplayer_1587428030_9f73b5edfd_PlaylistManager.class).create().get()
                .onHandleIntent(load);
        assertEquals("Preparing Playing", after(200));
        assertEquals(saved.id, service.getPlaylist().id);
    }
}
