/*
 * Carries one AudioItem through a stream-info fetch for the player activity it was built with.
 * Fetched info is handed, together with that item, to the player's showTrackInfo. Status reports
 * never show anything and only ever write the player's lastBadHtml field.
 */
package com.ixlerel.dev145147.app654778;

final class Audioplayer_1587428311_a7f0837ada_ItemFetchListener implements StreamInfoTask.PlaybackListener
{
	final Audioplayer_1587428311_a7f0837ada player;
	final AudioItem item;

	Audioplayer_1587428311_a7f0837ada_ItemFetchListener(Audioplayer_1587428311_a7f0837ada activity, AudioItem audioItem)
	{
		super();
		this.player = activity;
		this.item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo fetchResult)
	{
		this.player.showTrackInfo(this.item, fetchResult);
	}

	/**
	 * Only STATUS_BAD_REPLY and STATUS_NOT_FOUND keep the stream uri on the player. All other codes are
	 * ignored.
	 */
	@Override
	public final void onStatus(String streamUri, int errorType)
	{
		if (errorType == StreamInfoTask.STATUS_BAD_REPLY)
		{
			this.player.lastBadHtml = streamUri;
		}
		else if (errorType == StreamInfoTask.STATUS_NOT_FOUND)
		{
			this.player.lastBadHtml = streamUri;
		}
	}
}
