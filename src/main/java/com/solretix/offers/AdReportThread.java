/*
 * Runs on a background thread to fetch the offer list for a given ad type. It posts the request to
 * the ad-request endpoint and parses field "a" of the reply. A null parse leads to a 100 ms wait
 * and one more post, and an exception ends the thread at once.
 */
package com.solretix.offers;

import android.content.Context;

import com.solretix.android.offers.push.AdType;

final class AdReportThread extends Thread {
	private final Context context;
	private final String appId;
	private final String adKey;
	private final int adType;

	AdReportThread(Context context, String appId, String adKey, int adType) {
		this.context = context;
		this.appId = appId;
		this.adKey = adKey;
		this.adType = adType;
	}

	@Override
	public void run() {
		// Unlike AdReportTextThread, this class passes the caller's adType as the fourth argument
		// instead of 0.
		byte[] request = AdManager.buildOfferListRequest(context, appId, adKey, adType, AdType.OFFER.getCode(), "", 0, "");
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
				// The parsed content is read but not kept; a non-null parse is enough to end the
				// loop.
				adListResponseData.getContent();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
