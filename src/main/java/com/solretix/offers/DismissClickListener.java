/*
 * Closes the download dialog held by the given activity without triggering any button on a list
 * item.
 */
package com.solretix.offers;

import android.view.View;

/** 点击后关闭下载对话框 */
class DismissClickListener implements View.OnClickListener {
	/** 对应的窗口 */
	final OffersActivity activity;

	DismissClickListener(OffersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.downloadDialog.dismiss();
	}
}
