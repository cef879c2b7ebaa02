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
	 * Only error types -3 and -1 keep the stream uri on the player. All other codes are
	 * ignored.
	 */
	@Override
	public final void onStatus(String streamUri, int errorType)
	{
		if (errorType == -3)
		{
			this.player.lastBadHtml = streamUri;
		}
		else if (errorType == -1)
		{
			this.player.lastBadHtml = streamUri;
		}
	}
}
