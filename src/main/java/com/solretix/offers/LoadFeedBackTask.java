/*
 * Fetches the feedback text in the background. It sends the config request to the feedback-info
 * action, decrypts the reply with AdManager.LIVE_KEY, takes field "b" into info.text and posts
 * message 1 to the window's handler.
 */
package com.solretix.offers;

import android.content.Context;
import android.os.AsyncTask;

/** 用于读取用户反馈 */
class LoadFeedBackTask extends AsyncTask<Object, Object, Object> {
	/** 对应的反馈信息窗口 */
	final FeedBackInfo info;
	/** 当前的上下文 */
	private Context context;

	public LoadFeedBackTask(FeedBackInfo info, Context context) {
		this.info = info;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... param) {
		try {
			String request = AdManager.buildConfigRequest(context);
			String url = "http://offers.example/adreq/" + OffersActivity.feedbackInfoAction;
			info.text = AdRequestHelper.requestUrl(context, url, request);
			// info.text holds the raw reply, then the decrypted text, then field "b", and is
			// overwritten at each step.
			info.text = Cipher.decrypt(info.text, AdManager.LIVE_KEY);
			ResponseData feedbackResponseData = ResponseParser.parse(info.text, "b");
			if (feedbackResponseData != null) {
				info.text = feedbackResponseData.getContent();
			} else {
				// A failed request or an unreadable reply leaves nothing to show.
				info.text = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info.text = null;
		}
		// Message 1 is sent after both success and failure, so FeedBackInfoHandler closes its
		// loading dialog either way. There, a null text is left unshown.
		info.handler.sendEmptyMessage(1);
		return "";
	}
}
