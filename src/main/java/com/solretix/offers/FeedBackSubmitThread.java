/*
 * Posts the request built by the FeedBack window to the feedback submit action on a background
 * thread. It sets back.ready only when field "a" of the reply equals the expected result code.
 * Message 0 goes to the window's handler whether the post succeeds or throws.
 */
package com.solretix.offers;

import android.content.Context;

/** 用于发送意见反馈 */
class FeedBackSubmitThread extends Thread {
	/** 对应的意见反馈窗口 */
	final FeedBack back;
	/** 当前的上下文 */
	final Context context;

	FeedBackSubmitThread(FeedBack back, Context context) {
		this.back = back;
		this.context = context;
	}

	@Override
	public void run() {
		byte[] request = back.buildFeedbackRequest(context);
		try {
			String content = AdRequestHelper.postRequest(context, "http://offers.example/adreq/" + OffersActivity.feedbackSubmitAction, request);
			String result = ResponseParser.parseString(content, "a");
			// ready is written before the message is sent because FeedBackHandler reads it while
			// handling that message.
			back.ready = "330004".equals(result);
			back.handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			back.ready = false;
			back.handler.sendEmptyMessage(0);
		}
	}
}
