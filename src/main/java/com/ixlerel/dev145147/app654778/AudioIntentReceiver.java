/*
 * A broadcast receiver whose onReceive does nothing, so any intent sent to it causes no action or
 * state change.
 */
package com.ixlerel.dev145147.app654778;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Received intents are ignored.
	}
}
