/*
 * Passes stream info for one audio item on to the player, and records the uri of a stream lookup
 * that failed.
 */
package com.ixlerel.dev145147.app654778;

final class AudioPlayerStreamListener implements StreamInfoTask.PlaybackListener {
    final AudioItem item;
    final Audioplayer_1587427715_c285e3584a audioPlayer;

    AudioPlayerStreamListener(Audioplayer_1587427715_c285e3584a audioPlayer,
            AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        // The item given at construction is passed along with the info, so the player shows it for
        // the right track.
        audioPlayer.showTrackInfo(item, info);
    }

    @Override
    public final void onStatus(String streamUri, int status) {
        // Only STATUS_BAD_REPLY and STATUS_NOT_FOUND keep the uri; every other status is dropped.
        if (status == StreamInfoTask.STATUS_BAD_REPLY || status == StreamInfoTask.STATUS_NOT_FOUND) {
            // This overwrites any earlier value, so lastBadHtml holds only the most recent failed
            // uri.
            audioPlayer.lastBadHtml = streamUri;
        }
    }
}
