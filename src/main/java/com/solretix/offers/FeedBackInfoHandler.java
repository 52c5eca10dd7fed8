/*
 * Handles message 1 from LoadFeedBackTask by closing dialog 1 and showing the loaded text, with
 * each '#' turned into a line break. Null or empty text leaves the content view as it was.
 */
package com.solretix.offers;

import android.os.Handler;
import android.os.Message;

class FeedBackInfoHandler extends Handler {
	/** 对应的反馈信息窗口 */
	final FeedBackInfo info;

	FeedBackInfoHandler(FeedBackInfo info) {
		this.info = info;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			info.dismissDialog(1);
			if (info.text != null && !"".equals(info.text)) {
				info.text = info.text.replace('#', '\n');
				info.contentView.setText(info.text);
			}
			break;
		default:
			break;
		}
	}
}
