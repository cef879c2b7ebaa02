package com.ixlerel.dev145147.app654778;

/**
 * Same steps as AudioPlayerDetailsCallback but with no track details, so artist, album and year
 * are always blank.
 */
final class AudioPlayerDetailsRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1587427715_c285e3584a audioPlayer;

    AudioPlayerDetailsRunnable(Audioplayer_1587427715_c285e3584a audioPlayer,
            AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.trackInfoTask = null;
        // Here this runs before showingTrackInfo is set, unlike the callback.
        audioPlayer.trackInfoItem = null;
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
