package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428546_a14f870487$18
        implements Runnable
{
    final Audioplayer_1587428546_a14f870487 this$0;
    final AudioItem val$a;

    Audioplayer_1587428546_a14f870487$18(Audioplayer_1587428546_a14f870487 player, AudioItem item) {
        this$0 = player;
        val$a = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1587428546_a14f870487.access$5300(this$0);
        Audioplayer_1587428546_a14f870487.access$5500(this$0);
        this$0.title = val$a.title;
        this$0.artist = "";
        this$0.album = "";
        this$0.genre = "";
        this$0.url = "";
        this$0.path = val$a.description;
        Audioplayer_1587428546_a14f870487.access$5100(this$0);
        this$0.infoLoaded = true;
        // Shown last, after infoLoaded is set.
        this$0.showDialog(2);
    }
}
