/*
 * Reports a click for an ad on a background thread by posting a click request to the status
 * endpoint. It then sets the shared OfferStarter.enabled flag from field "b" of the reply.
 */
package com.solretix.offers;

import android.content.Context;

import com.solretix.android.offers.push.AdType;

final class AdStatusThread extends Thread {
	private final Context context;
	private final String appId;
	private final String adKey;
	private final String source;

	AdStatusThread(Context context, String appId, String adKey, String source) {
		this.context = context;
		this.appId = appId;
		this.adKey = adKey;
		this.source = source;
	}

	@Override
	public void run() {
		byte[] request = AdManager.buildClickRequest(context, appId, adKey, source, AdType.OFFER.getCode() + "");
		int count = 0;
		// count rises only after a post whose "a" field parses to null. When count reaches 2, the
		// thread sleeps 100 ms and returns, so at most two posts are made.
		while (true) { // 最多请求两次
			try {
				if (count >= 2) {
					Thread.sleep(100);
					return;
				}
				String adList = AdRequestHelper.postRequest(context, "http://offers.example/adreq/a/u/das.action", request);
				ResponseData adListResponseData = ResponseParser.parse(adList, "a");
				if (adListResponseData != null) {
					adListResponseData.getContent();
					// Field "b" comes from the same raw reply. If it cannot be read, the resulting
					// exception goes to the catch below, which ends the thread and leaves enabled
					// as it was.
					ResponseData data = ResponseParser.parse(adList, "b");
					// enabled becomes true only when the content is exactly "1"; any other value
					// sets it to false.
					OfferStarter.enabled = "1".equals(data.getContent());
					Thread.sleep(100);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends the thread at once, with no further attempt.
				return;
			}
			count++;
		}
	}
}
