package com.solretix.offers;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
	/** 对应的列表的适配器 */
	final OffersAdapter adapter;
	final Offer item;

	DownloadClickListener(OffersAdapter adapter, Offer item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (adapter.downLoadListener != null) {
			adapter.downLoadListener.onDownLoad(item);
		}
	}
}
