/*
 * The success path of a track-info request for one item: onTrackDetails takes the read tags, or
 * null, and turns them into the player's track-info fields before switching from the progress
 * dialog to the details dialog. Title and description always come from the captured item, never
 * from the tags.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428643_15c41419ba_ItemDetailsCallback implements InfoCallback {

    final Audioplayer_1587428643_15c41419ba outer;

    final AudioItem item;

    Audioplayer_1587428643_15c41419ba_ItemDetailsCallback(Audioplayer_1587428643_15c41419ba player,
            AudioItem item) {
        super();
        outer = player;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails) {
        // Dialog 3 is removed and the old async work stopped before the fields are filled.
        outer.removeDialog(Audioplayer_1587428643_15c41419ba.PROGRESS_DIALOG_ID);
        outer.infoTask = null;
        outer.trackInfoTitle = item.title;
        // Null details clear artist, album and year to empty strings, so values from an earlier
        // track never show.
        if (trackDetails != null) {
            outer.trackInfoArtist = trackDetails.artist;
            outer.trackInfoAlbum = trackDetails.album;
            outer.trackInfoYear = trackDetails.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // Shoutcast is emptied whatever the tags hold, and the scroll goes back to the top for the
        // new content.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        // Clearing pendingInfoItem together with infoTask leaves no trace of this request on the
        // player.
        outer.pendingInfoItem = null;
        outer.showDialog(Audioplayer_1587428643_15c41419ba.DETAILS_DIALOG_ID);
    }
}
