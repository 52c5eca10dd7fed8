package com.solretix.offers;

/** Downloads an offer's APK when its row's button is tapped. */
interface OnDownLoadListener {
	void onDownLoad(Offer offer);
}
