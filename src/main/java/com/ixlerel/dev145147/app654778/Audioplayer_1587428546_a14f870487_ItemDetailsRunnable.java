package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428546_a14f870487_ItemDetailsRunnable
        implements Runnable
{
    final Audioplayer_1587428546_a14f870487 this$0;
    final AudioItem val$a;

    Audioplayer_1587428546_a14f870487_ItemDetailsRunnable(Audioplayer_1587428546_a14f870487 player, AudioItem item) {
        this$0 = player;
        val$a = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = val$a.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        // Shown last, after showingTrackInfo is set.
        this$0.showDialog(2);
    }
}
