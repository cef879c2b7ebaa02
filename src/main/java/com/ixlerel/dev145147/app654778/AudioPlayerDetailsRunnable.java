package com.ixlerel.dev145147.app654778;

/**
 * Same steps as AudioPlayerDetailsCallback but with no track details, so artist, album and genre
 * are always blank.
 */
final class AudioPlayerDetailsRunnable implements Runnable {
    final AudioItem item;
    final AudioPlayerActivity audioPlayer;

    AudioPlayerDetailsRunnable(AudioPlayerActivity audioPlayer,
            AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.updatePlayerAndAdState();
        // Here this runs before detailsDialogVisible is set, unlike the callback.
        audioPlayer.updatePlayerControl();
        audioPlayer.detailsTitle = item.title;
        audioPlayer.detailsArtist = "";
        audioPlayer.detailsAlbum = "";
        audioPlayer.detailsGenre = "";
        audioPlayer.detailsComment = "";
        audioPlayer.detailsDescription = item.description;
        audioPlayer.startPlaying();
        audioPlayer.detailsDialogVisible = true;
        audioPlayer.showDialog(2);
    }
}
