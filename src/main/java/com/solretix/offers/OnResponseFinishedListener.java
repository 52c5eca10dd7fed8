package com.solretix.offers;

/** Receives the offer list that OffersFetchTask fetched (null when it failed). */
interface OnResponseFinishedListener {
	void onResponseFinished(Object result, boolean finished, int score);
}
