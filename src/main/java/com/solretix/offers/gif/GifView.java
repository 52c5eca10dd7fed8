/*
 * Draws an animated GIF decoded with Movie, sizing the view to the movie and redrawing every frame
 * by invalidating itself in onDraw; without data it measures and draws like an empty View.
 */
package com.solretix.offers.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/** Plays an animated GIF. */
public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context) {
		super(context);
	}

	public void setGifData(byte[] data) {
		movie = Movie.decodeByteArray(data, 0, data.length);
		// Resetting start to 0 makes the next draw restart the animation at its first frame; data
		// must not be null.
		start = 0;
		requestLayout();
		invalidate();
	}

	public void release() {
		movie = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(movie.width(), movie.height());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		// A single-frame GIF reports duration 0, so 1000 ms is used to keep the modulo from
		// dividing by zero; 2500 ms elapsed with a 1000 ms loop draws the frame at 500 ms.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		movie.draw(canvas, 0, 0);
		// Invalidating from onDraw schedules the next frame, so the animation keeps running until
		// release clears the movie.
		invalidate();
	}
}
