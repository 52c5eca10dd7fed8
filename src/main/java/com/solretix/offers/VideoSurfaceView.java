/*
 * Surface view whose surfaceChanged callback starts the activity's videoSource from position 0 on
 * every surface change, logging any exception instead of passing it on; creation and destruction
 * do nothing.
 */
package com.solretix.offers;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public VideoSurfaceView(VideoPlayerActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
   
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			activity.startPlayback(activity.videoSource, 0);

		} catch (Exception err) {
			Log.e("VideoPlayerActivity", err.toString());
		}

	}
   
	public void surfaceCreated(SurfaceHolder holder) {
	}
   
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
   
	final VideoPlayerActivity activity;
}
