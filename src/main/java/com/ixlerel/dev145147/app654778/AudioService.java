package com.ixlerel.dev145147.app654778;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service. For now it holds only what the PlaylistManagers use: the playback states
 * that a Playlist carries, and the two hooks through which a manager hands over a playlist that it
 * loaded or expanded on the service's behalf.
 */
public class AudioService extends Service {

    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    // the last playlist a manager handed over; written on the managers' worker threads
    private static volatile Playlist handedPlaylist;

    /** A manager loaded this playlist from its file. */
    static void onPlaylistLoaded(Playlist playlist) {
        handedPlaylist = playlist;
    }

    /** A manager expanded the playlist that this one (the unexpanded source) stands for. */
    static void onPlaylistExpanded(Playlist playlist) {
        handedPlaylist = playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
