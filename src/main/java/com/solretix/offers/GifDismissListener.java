/*
 * Frees the image in DialogState when the full-screen ad dialog closes. A URL ending in "gif"
 * releases the GifView, and any other URL clears the ImageView and recycles the shared bitmap.
 */
package com.solretix.offers;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.solretix.offers.gif.GifView;

/**
 * 显示全屏广告图片对话框关闭时的监听器
 */
final class GifDismissListener implements DialogInterface.OnDismissListener {
	final String url;

	GifDismissListener(String url) {
		this.url = url;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		System.out.println("dismiss dialog");
		// The suffix test runs on the lowercased, trimmed URL, so "AD.GIF " counts as a gif. The
		// cast below assumes DialogState.adView is the matching view type.
		if (url.toLowerCase().trim().endsWith("gif")) { // 如果是gif图片
			if (DialogState.adView != null) {
				((GifView) DialogState.adView).release();
			}
		} else { // 对于其他类型的图片
			((ImageView) DialogState.adView).setImageBitmap(null);
			if (DialogState.adBitmap != null) {
				DialogState.adBitmap.recycle();
			}
		}
	}
}
