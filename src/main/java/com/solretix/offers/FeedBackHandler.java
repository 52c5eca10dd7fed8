/*
 * Runs on the thread that owns the handler and ignores msg.what. It reads the ready flag that
 * FeedBackSubmitThread sets before posting, and on success it also clears both input fields.
 */
package com.solretix.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** 发送意见反馈信息后，根据发送成功与否给于不同的提示 */
class FeedBackHandler extends Handler {
	/** 对应的意见反馈窗口 */
	final FeedBack back;

	FeedBackHandler(FeedBack back) {
		this.back = back;
	}

	@Override
	public void handleMessage(Message msg) {
		if (back.ready) {
			Toast.makeText(back, "意见反馈成功，感谢您的宝贵意见！", Toast.LENGTH_SHORT).show();
			back.feedbackEdit.setText("");
			back.emailEdit.setText("");
		} else {
			Toast.makeText(back, "意见反馈失败，请再次提交！", Toast.LENGTH_SHORT).show();
		}
	}
}
