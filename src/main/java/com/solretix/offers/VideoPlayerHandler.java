/*
 * Handles only message 4, which signals a playback failure. It closes the loading dialog if there
 * is one, shows a toast and finishes the player activity, and it ignores all other messages.
 */
package com.solretix.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class VideoPlayerHandler extends Handler {
	private final VideoPlayerActivity activity;

	VideoPlayerHandler(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 4:
				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity, "play failed", Toast.LENGTH_LONG).show();
				activity.finish();
				break;
			default:
				break;
		}
	}
}
