package com.solretix.offers;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the ad server's replies: JSON objects. A null reply, a reply that is not JSON or a
 * missing key gives null.
 */
class ResponseParser {

	static ResponseData parse(String reply, String key) {
		String value = getValue(reply, key);
		return value == null ? null : new ResponseData(value);
	}

	/** The whole reply, when it is a JSON object. */
	static ResponseData parse(Context context, String reply) {
		return object(reply) == null ? null : new ResponseData(reply);
	}

	static String parseString(String reply, String key) {
		return getValue(reply, key);
	}

	static String getValue(String reply, String key) {
		JSONObject object = object(reply);
		return object == null || !object.has(key) ? null : object.optString(key);
	}

	/** The offers listed under the key, or null. */
	static ArrayList getOfferList(String reply, String key) {
		JSONObject object = object(reply);
		JSONArray list = object == null ? null : object.optJSONArray(key);
		if (list == null) {
			return null;
		}
		ArrayList offers = new ArrayList();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			Offer offer = new Offer();
			offer.adId = item.optString("adId");
			offer.name = item.optString("name");
			offer.description = item.optString("description");
			offer.score = item.optString("score");
			offer.iconUrl = item.optString("iconUrl");
			offer.downloadUrl = item.optString("downloadUrl");
			offer.packageName = item.optString("packageName");
			offers.add(offer);
		}
		return offers;
	}

	private static JSONObject object(String reply) {
		if (reply == null) {
			return null;
		}
		try {
			return new JSONObject(reply);
		} catch (Exception e) {
			return null;
		}
	}
}
