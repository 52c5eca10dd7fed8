package com.solretix.offers;

import android.content.Context;

/** Reports the device's start of the SDK to the ad server. */
class StartupTask extends Thread {
	private final Context context;

	StartupTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		try {
			AdRequestHelper.postRequest(context, "http://offers.example/adreq/a/u/start.action",
					AdManager.buildConfigRequest(context).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
