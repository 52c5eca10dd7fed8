/*
 * Runs on a background thread to fetch the offer list once. It builds an offer-list request from
 * the app id and ad key buffers, posts it to the ad-request endpoint and parses field "a" of the
 * reply. When that parse gives null it waits 100 ms and tries again, for at most two posts.
 */
package com.solretix.offers;

import android.content.Context;

import com.solretix.android.offers.push.AdType;

final class AdReportTextThread extends Thread {
	private final Context context;
	private final StringBuffer appId;
	private final StringBuffer adKey;

	AdReportTextThread(Context context, StringBuffer appId, StringBuffer adKey) {
		this.context = context;
		this.appId = appId;
		this.adKey = adKey;
	}

	@Override
	public void run() {
		// The request bytes are built once, before the loop, and reused by both attempts. Both
		// buffers are read through toString here, so later edits to them do not reach the request.
		byte[] request = AdManager.buildOfferListRequest(context, appId.toString(), adKey.toString(), 0, AdType.OFFER.getCode(), "", 0, "");
		int count = 0;
		while (count < 2) { // 当前线程请求广告列表
			try {
				String adList = AdRequestHelper.postRequest(context, "http://offers.example/adreq/a/u/adsc.action", request);
				ResponseData adListResponseData = ResponseParser.parse(adList, "a");
				if (adListResponseData == null) {
					Thread.sleep(100);
					count++;
					continue;
				}
				adListResponseData.getContent();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only an exception reaches this line, so a thrown error ends the thread with no
			// second attempt.
			break;
		}
	}

}
