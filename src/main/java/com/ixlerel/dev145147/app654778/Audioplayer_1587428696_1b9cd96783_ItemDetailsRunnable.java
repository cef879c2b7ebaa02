package com.ixlerel.dev145147.app654778;

/**
 * A fallback that shows dialog 2 with only the item's title and description. The other fields are
 * emptied so values from an earlier track do not show.
 */
final class Audioplayer_1587428696_1b9cd96783_ItemDetailsRunnable implements Runnable {
    final /* synthetic */ Audioplayer_1587428696_1b9cd96783 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1587428696_1b9cd96783_ItemDetailsRunnable(Audioplayer_1587428696_1b9cd96783 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
