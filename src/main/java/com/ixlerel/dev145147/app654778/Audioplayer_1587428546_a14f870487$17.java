package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428546_a14f870487$17
        implements InfoCallback
{
    final Audioplayer_1587428546_a14f870487 this$0;
    final AudioItem val$a;

    Audioplayer_1587428546_a14f870487$17(Audioplayer_1587428546_a14f870487 player, AudioItem item) {
        this$0 = player;
        val$a = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails trackDetails)
    {
        this$0.removeDialog(3);
        Audioplayer_1587428546_a14f870487.access$5300(this$0);
        this$0.title = val$a.title;
        // Null details become empty strings, so values from a previously shown track never remain.
        if (trackDetails != null)
        {
            this$0.artist = trackDetails.artist;
            this$0.album = trackDetails.album;
            this$0.genre = trackDetails.genre;
        }
        else
        {
            this$0.artist = "";
            this$0.album = "";
            this$0.genre = "";
        }
        // The url is cleared and the path is taken from the captured item.
        this$0.url = "";
        this$0.path = val$a.description;
        Audioplayer_1587428546_a14f870487.access$5100(this$0);
        this$0.infoLoaded = true;
        Audioplayer_1587428546_a14f870487.access$5500(this$0);
        // The dialog is shown only after every field is set and infoLoaded is true.
        this$0.showDialog(2);
    }
}
