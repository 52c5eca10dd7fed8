package com.solretix.offers;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public VideoSurfaceView(VideoPlayerActivity a, Context b) {
		super(b);
		activity = a;
	}
   
	public void surfaceChanged(SurfaceHolder s, int f, int w, int h) {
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
