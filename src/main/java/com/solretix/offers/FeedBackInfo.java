package com.solretix.offers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the replies to this device's feedback. */
public class FeedBackInfo extends Activity {
	TextView contentView;
	volatile String text;
	FeedBackInfoHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OffersActivity.resId(this, "solretix_feedback_info", "layout"));
		contentView = (TextView) findViewById(OffersActivity.resId(this, "feedback_info_TextView", "id"));
		findViewById(OffersActivity.resId(this, "feedback_close_Button", "id")).setOnClickListener(new FeedBackCloseListener(this));
		handler = new FeedBackInfoHandler(this);
		showDialog(1);
		new LoadFeedBackTask(this, getApplicationContext()).execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("加载中...");
			return dialog;
		}
		return super.onCreateDialog(id);
	}
}
