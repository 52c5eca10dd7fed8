/*
 * Builds ad image views. A bitmap becomes an ImageView stretched with FIT_XY to fill its bounds,
 * and raw GIF bytes become a GifView. Both factory methods return null instead of throwing when
 * building the view fails, so callers must check for null.
 */
package com.solretix.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solretix.offers.gif.GifView;

/** 动态创建图片视图 */
public class ViewFactory {

	protected static ImageView createImageView(Context context, Bitmap bitmap) {
		ImageView imageView = null;
		try {
			imageView = new ImageView(context);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (Exception e) {
			e.printStackTrace();
			imageView = null;
		}
		return imageView;
	}

	/**
	 * Any exception from building the view or from setGifData is logged and turned into a null
	 * return.
	 */
	protected static GifView createGifView(Context context, byte[] data) {
		GifView gifView = null;
		try {
			gifView = new GifView(context);
			gifView.setGifData(data);
		} catch (Exception e) {
			e.printStackTrace();
			gifView = null;
		}
		return gifView;
	}

}
