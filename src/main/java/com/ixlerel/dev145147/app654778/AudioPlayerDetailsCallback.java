package com.ixlerel.dev145147.app654778;

final class AudioPlayerDetailsCallback implements InfoCallback {
    final AudioItem item;
    final AudioPlayerActivity audioPlayer;

    AudioPlayerDetailsCallback(AudioPlayerActivity audioPlayer,
            AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    /**
     * Dialog 3 is removed first, then playback starts and dialog 2 is shown.
     */
    @Override
    public final void onTrackDetails(TrackDetails details) {
        audioPlayer.removeDialog(3);
        audioPlayer.updatePlayerAndAdState();
        audioPlayer.detailsTitle = item.title;
        // With no details, the fields are blanked so values from an earlier track are not shown.
        if (null != details) {
            audioPlayer.detailsArtist = details.artist;
            audioPlayer.detailsAlbum = details.album;
            audioPlayer.detailsGenre = details.genre;
        } else {
            audioPlayer.detailsArtist = "";
            audioPlayer.detailsAlbum = "";
            audioPlayer.detailsGenre = "";
        }
        // Always cleared, whether or not details arrived.
        audioPlayer.detailsComment = "";
        audioPlayer.detailsDescription = item.description;
        audioPlayer.startPlaying();
        audioPlayer.detailsDialogVisible = true;
        audioPlayer.updatePlayerControl();
        audioPlayer.showDialog(2);
    }
}
