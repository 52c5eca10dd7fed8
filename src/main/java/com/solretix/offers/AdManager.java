package com.solretix.offers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: start-up, the points balance and the requests to the ad server.
 */
public class AdManager {

	/** Key of the requests and replies in test mode. */
	public static final String TEST_KEY = "solretix-test-2f61c0";
	/** Key of the requests and replies of a shipped app. */
	public static final String LIVE_KEY = "solretix-live-8d34ae";

	private static final String POINTS_PREF = "solretix_points";

	public static void init(Context context) {
		SolreTixHelper.readTestMode(context);
		OfferStarter.startBootstrap(context);
	}

	public static void setPointUnit(Context context, String unit) {
		SolreTixHelper.setStringPref(context, POINTS_PREF, "unit", unit);
	}

	public static String getScoreUnit(Context context) {
		String unit = SolreTixHelper.getStringPref(context, POINTS_PREF, "unit");
		return unit.length() > 0 ? unit : "积分";
	}

	public static int getPoints(Context context) {
		return SolreTixHelper.getIntPref(context, POINTS_PREF, "points");
	}

	/** Deducts the points and returns true when the balance covers them; else changes nothing. */
	public static synchronized boolean spendPoints(Context context, int points) {
		int balance = getPoints(context);
		if (points < 0 || balance < points) {
			return false;
		}
		return SolreTixHelper.setIntPref(context, POINTS_PREF, "points", balance - points);
	}

	/** Credits the points of an installed offer. */
	public static synchronized void updatePoints(Context context, int points, int type, boolean notify) {
		SolreTixHelper.setIntPref(context, POINTS_PREF, "points", getPoints(context) + points);
	}

	public static void showAdOffers(Context context) {
		Intent intent = new Intent(context, OffersActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	static String buildOfferUrl(Context context) {
		return seal(context, deviceFigures(context));
	}

	static String buildAdRequest(Context context, int adSlot, String page) {
		JSONObject request = deviceFigures(context);
		put(request, "slot", adSlot);
		put(request, "page", page);
		return seal(context, request);
	}

	static String buildConfigRequest(Context context) {
		return seal(context, deviceFigures(context));
	}

	static byte[] buildClickRequest(Context context, String appId, String adKey, String source, String adType) {
		JSONObject request = deviceFigures(context);
		put(request, "app", appId);
		put(request, "ad", adKey);
		put(request, "source", source);
		put(request, "type", adType);
		return seal(context, request).getBytes();
	}

	static byte[] buildOfferListRequest(Context context, String appId, String adKey, int action, int adType,
			String source, int count, String extra) {
		JSONObject request = deviceFigures(context);
		put(request, "app", appId);
		put(request, "ad", adKey);
		put(request, "action", action);
		put(request, "type", adType);
		put(request, "source", source);
		put(request, "count", count);
		put(request, "extra", extra);
		return seal(context, request).getBytes();
	}

	/** The figures every request carries. */
	static JSONObject deviceFigures(Context context) {
		JSONObject request = new JSONObject();
		put(request, "imei", SolreTixHelper.getDeviceId(context));
		put(request, "imsi", SolreTixHelper.getImsi(context));
		put(request, "net", SolreTixHelper.getNetworkType(context));
		put(request, "lang", SolreTixHelper.getLanguageCode());
		put(request, "os", SolreTixHelper.getAndroidVersionCode(context));
		put(request, "screen", SolreTixHelper.getScreenSizeCode(context));
		put(request, "model", Build.MODEL);
		put(request, "loc", LocationHelper.getLocationString(context));
		put(request, "pid", SolreTixHelper.getPublisherId(context));
		put(request, "pkg", context.getPackageName());
		put(request, "api", SolreTixHelper.apiVersion);
		put(request, "token", SolreTixHelper.generateToken(context));
		return request;
	}

	static void put(JSONObject request, String name, Object value) {
		try {
			request.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static String seal(Context context, JSONObject request) {
		String key = SolreTixHelper.isTestMode() || SolreTixHelper.isEmulator(context) ? TEST_KEY : LIVE_KEY;
		return Cipher.encrypt(request.toString(), key);
	}
}
