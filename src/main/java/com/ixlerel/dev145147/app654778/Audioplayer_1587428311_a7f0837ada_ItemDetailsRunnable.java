/*
 * Runnable that fills the player's trackInfo fields from one AudioItem without any lookup, keeping
 * only its title and description. It is the no-details counterpart of the details callback and,
 * like it, ends with showDialog(2).
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428311_a7f0837ada_ItemDetailsRunnable implements Runnable
{
	final Audioplayer_1587428311_a7f0837ada player;
	final AudioItem item;

	Audioplayer_1587428311_a7f0837ada_ItemDetailsRunnable(Audioplayer_1587428311_a7f0837ada activity, AudioItem audioItem)
	{
		super();
		this.player = activity;
		this.item = audioItem;
	}

	/**
	 * Fallback used when no details are available. It sets the same fields as the details
	 * callback, with artist, album, year and shoutcast empty, then shows dialog 2.
	 */
	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		// Both task fields are cleared before showDialog, so the lookup no longer counts as
		// running.
		this.player.trackInfoTask = null;
		this.player.trackInfoItem = null;
		this.player.trackInfoTitle = this.item.title;
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.description;
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
