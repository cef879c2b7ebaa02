package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428546_a14f870487_ItemDetailsCallback
        implements InfoCallback
{
    final Audioplayer_1587428546_a14f870487 this$0;
    final AudioItem val$a;

    Audioplayer_1587428546_a14f870487_ItemDetailsCallback(Audioplayer_1587428546_a14f870487 player, AudioItem item) {
        this$0 = player;
        val$a = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails)
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoTitle = val$a.title;
        // Null details become empty strings, so values from a previously shown track never remain.
        if (trackDetails != null)
        {
            this$0.trackInfoArtist = trackDetails.artist;
            this$0.trackInfoAlbum = trackDetails.album;
            this$0.trackInfoYear = trackDetails.year;
        }
        else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The shoutcast text is cleared and the description is taken from the captured item.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.trackInfoItem = null;
        // The dialog is shown only after every field is set and showingTrackInfo is true.
        this$0.showDialog(2);
    }
}
