/*
 * Holds the activity and the list-item views it acts on. performClick runs the download button's
 * own listener first, and only then is the dialog shared by the activity dismissed.
 */
package com.solretix.offers;

import android.view.View;

/** 点击后触发列表项的下载按钮并关闭下载对话框 */
class ConfirmClickListener implements View.OnClickListener {
	/** 对应的窗口 */
	final OffersActivity activity;
	/** 对应的列表项 */
	final OfferViewHolder item;

	ConfirmClickListener(OffersActivity activity, OfferViewHolder item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		item.downloadButton.performClick();
		activity.downloadDialog.dismiss();
	}
}
