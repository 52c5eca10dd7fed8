/*
 * Shows a full-screen surface for the video address in the intent's data and plays it with a
 * MediaPlayer, keeping a cancellable loading dialog up until the player is prepared. The surface
 * view is built with this activity and registered as its own holder callback. Each startPlayback
 * call replaces any earlier player, and any failure in setup or playback goes to the handler as
 * message 4. The player is released in onDestroy.
 */
package com.solretix.offers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;

/** Plays the video whose address is the intent's data. */
public class VideoPlayerActivity extends Activity {
	ProgressDialog loadingDialog;
	String videoSource;

	private final VideoPlayerHandler handler = new VideoPlayerHandler(this);
	private VideoSurfaceView surfaceView;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDataString returns null when the intent has no data.
		videoSource = getIntent().getDataString();
		surfaceView = new VideoSurfaceView(this, this);
		surfaceView.getHolder().addCallback(surfaceView);
		setContentView(surfaceView);
		loadingDialog = ProgressDialog.show(this, null, "加载中...", true, true);
	}

	/** Plays the source on the surface from the position in milliseconds; a failure sends message 4. */
	void startPlayback(String source, final int position) {
		// Releasing first means a restart never leaves a second native player holding the decoder
		// and surface.
		releasePlayer();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				loadingDialog.dismiss();
				// Seeking before start makes playback resume at the given millisecond instead of
				// at zero.
				mp.seekTo(position);
				mp.start();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.sendEmptyMessage(4);
				// Returning true marks the error as handled, so MediaPlayer does not also call an
				// OnCompletionListener.
				return true;
			}
		});
		try {
			// The display must be set before prepareAsync; setDataSource throws on a bad or null
			// source, which is routed to message 4 like a playback error.
			player.setDisplay(surfaceView.getHolder());
			player.setDataSource(source);
			player.prepareAsync();
		} catch (Exception e) {
			handler.sendEmptyMessage(4);
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			// Clearing the field makes a second release call, such as from onDestroy after a
			// restart, do nothing.
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
}
