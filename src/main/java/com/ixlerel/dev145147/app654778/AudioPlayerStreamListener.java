package com.ixlerel.dev145147.app654778;

/**
 * Passes stream results for one item on to the player activity.
 */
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
        audioPlayer.showTrackInfo(item, info);
    }

    @Override
    public final void onStatus(String msg, int status) {
        // Only statuses -3 and -1 keep the message; every other status is dropped.
        if (status == -3 || status == -1) {
            audioPlayer.lastBadHtml = msg;
        }
    }
}
