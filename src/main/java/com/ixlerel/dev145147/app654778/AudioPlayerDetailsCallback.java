/*
 * Takes the track details looked up for one audio item and copies them into the player's
 * track-info fields, then replaces dialog 3 with dialog 2. When details is null, artist, album and
 * year become empty strings. Title and description always come from the item, and the shoutcast
 * text is always cleared.
 */
package com.ixlerel.dev145147.app654778;

final class AudioPlayerDetailsCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1587427715_c285e3584a audioPlayer;

    AudioPlayerDetailsCallback(Audioplayer_1587427715_c285e3584a audioPlayer,
            AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    /**
     * Dialog 3 is removed first, then dialog 2 is shown.
     */
    @Override
    public final void onTrackDetails(TrackDetails details) {
        audioPlayer.removeDialog(3);
        audioPlayer.trackInfoTask = null;
        audioPlayer.trackInfoTitle = item.title;
        if (null != details) {
            audioPlayer.trackInfoArtist = details.artist;
            audioPlayer.trackInfoAlbum = details.album;
            audioPlayer.trackInfoYear = details.year;
        } else {
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        // Scroll position starts again at zero for each newly shown item.
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.trackInfoItem = null;
        audioPlayer.showDialog(2);
    }
}
