package com.solretix.offers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/** The feedback form of the offer wall. */
public class FeedBack extends Activity {
	EditText feedbackEdit;
	EditText emailEdit;
	FeedBackHandler handler;
	/** Whether the server kept the last feedback sent. */
	volatile boolean ready;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OffersActivity.resId(this, "solretix_feedback", "layout"));
		feedbackEdit = (EditText) findViewById(OffersActivity.resId(this, "feedback_content_EditText", "id"));
		emailEdit = (EditText) findViewById(OffersActivity.resId(this, "feedback_email_EditText", "id"));
		handler = new FeedBackHandler(this);
		findViewById(OffersActivity.resId(this, "feedback_submit_Button", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new FeedBackSubmitThread(FeedBack.this, getApplicationContext()).start();
			}
		});
		findViewById(OffersActivity.resId(this, "feedback_replies_Button", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(FeedBack.this, FeedBackInfo.class));
			}
		});
	}

	byte[] buildFeedbackRequest(Context context) {
		JSONObject request = AdManager.deviceFigures(context);
		AdManager.put(request, "content", feedbackEdit.getText().toString());
		AdManager.put(request, "email", emailEdit.getText().toString());
		return AdManager.seal(context, request).getBytes();
	}
}
