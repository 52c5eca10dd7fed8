/*
 * Click handler that finishes the FeedBackInfo activity it was built with, closing that screen.
 */
package com.solretix.offers;

import android.view.View;

class FeedBackCloseListener implements View.OnClickListener {
	FeedBackCloseListener(FeedBackInfo activity) {
		this.activity = activity;
	}

	final FeedBackInfo activity;
	/**退出*/
	public void onClick (View v) {
		activity.finish();
	}
}
