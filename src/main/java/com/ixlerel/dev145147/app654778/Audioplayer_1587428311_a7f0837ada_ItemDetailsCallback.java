/*
 * Receives the details found for one AudioItem and copies them, together with the item's own title
 * and description, into the player's trackInfo fields. It also clears the player's trackInfoTask
 * and trackInfoItem and sets showingTrackInfo, and only then requests dialog 2, so the dialog is
 * built from the values just written.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428311_a7f0837ada_ItemDetailsCallback implements InfoCallback
{
	final Audioplayer_1587428311_a7f0837ada player;
	final AudioItem item;

	Audioplayer_1587428311_a7f0837ada_ItemDetailsCallback(Audioplayer_1587428311_a7f0837ada activity, AudioItem audioItem)
	{
		super();
		this.player = activity;
		this.item = audioItem;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown. When details is null, artist, album and year
	 * are set to empty strings so the values from the previous track are not shown.
	 */
	@Override
	public final void onTrackDetails(TrackDetails details)
	{
		this.player.removeDialog(3);
		// Clearing trackInfoTask first means the lookup no longer counts as running once its
		// result is being shown.
		this.player.trackInfoTask = null;
		this.player.trackInfoTitle = this.item.title;
		if (details != null)
		{
			this.player.trackInfoArtist = details.artist;
			this.player.trackInfoAlbum = details.album;
			this.player.trackInfoYear = details.year;
		}
		else
		{
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}

		// The shoutcast field is always cleared for this kind of item.
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.description;
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.trackInfoItem = null;
		this.player.showDialog(2);
	}
}
