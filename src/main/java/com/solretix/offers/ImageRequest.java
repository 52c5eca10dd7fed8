package com.solretix.offers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/** An image to load into a view. */
class ImageRequest {
	final String imageUrl;
	final WeakReference<View> viewRef;
	final Context context;
	final boolean fullImage;
	int viewHash;
	Drawable drawable;

	ImageRequest(String imageUrl, View view, Context context, boolean fullImage) {
		this.imageUrl = imageUrl;
		this.viewRef = new WeakReference<View>(view);
		this.context = context;
		this.fullImage = fullImage;
	}
}
