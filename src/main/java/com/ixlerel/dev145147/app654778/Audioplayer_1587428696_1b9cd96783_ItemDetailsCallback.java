package com.ixlerel.dev145147.app654778;

/**
 * Fills the track-info fields for one item, closes dialog 3 and opens dialog 2.
 */
final class Audioplayer_1587428696_1b9cd96783_ItemDetailsCallback implements InfoCallback {
    final /* synthetic */ Audioplayer_1587428696_1b9cd96783 self;
    final /* synthetic */ AudioItem item;

    Audioplayer_1587428696_1b9cd96783_ItemDetailsCallback(Audioplayer_1587428696_1b9cd96783 self, AudioItem item) {
        this.self = self;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails) {
		this.self.removeDialog(3);
        this.self.trackInfoTask = null;
        this.self.trackInfoTitle = this.item.title;
		// Null details leave artist, album and year as empty strings, never null.
		if (trackDetails != null) {
            this.self.trackInfoArtist = trackDetails.artist;
            this.self.trackInfoAlbum = trackDetails.album;
            this.self.trackInfoYear = trackDetails.year;
        } else {
            this.self.trackInfoArtist = "";
            this.self.trackInfoAlbum = "";
            this.self.trackInfoYear = "";
        }
		this.self.trackInfoShoutcast = "";
		this.self.trackInfoDescription = this.item.description;
		this.self.trackInfoScrollY = 0;
		this.self.showingTrackInfo = true;
		this.self.trackInfoItem = null;
		this.self.showDialog(2);
    }
}
