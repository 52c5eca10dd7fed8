/*
 * Holds the activity and the list-item views it acts on. performClick runs the install button's
 * own listener before the activity's download dialog is closed.
 */
package com.solretix.offers;

import android.view.View;

/** 点击后触发列表项的安装按钮并关闭下载对话框 */
class CancelClickListener implements View.OnClickListener {
	final OffersActivity activity;

	final OfferViewHolder item;

	CancelClickListener(OffersActivity activity, OfferViewHolder item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		item.installButton.performClick();
		activity.downloadDialog.dismiss();
	}
}
