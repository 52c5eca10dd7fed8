/*
 * Robolectric tests of the SDK's non-screen parts against the local server prepared by DeviceTest:
 * the point balance, request building and reply decryption, the start report and its alarm, the
 * update check, language codes, the cipher, proxy host resolution and reply parsing.
 * server.requests logs each request as its path, then a space and the body when there is one. Work
 * done on background threads is awaited with Wall.waitFor, which sleeps and idles the main looper
 * between checks for up to ten seconds.
 */
package com.solretix.offers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solretix.android.offers.push.AdType;
import com.solretix.android.offers.push.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends DeviceTest {
	@Test
	public void spendingLowersTheBalanceAndAnInstallRaisesIt() {
		// Crediting 30 and spending 12 leaves 18; spending 19 is refused because it exceeds 18,
		// and the balance stays 18.
		AdManager.updatePoints(app, 30, AdType.OFFER.getCode(), true);
		assertTrue(AdManager.spendPoints(app, 12));
		assertEquals(18, AdManager.getPoints(app));
		assertFalse(AdManager.spendPoints(app, 19));
		assertEquals(18, AdManager.getPoints(app));
	}

	@Test
	public void aRequestCarriesTheDeviceFiguresAndItsReplyDecodes() {
		// The reply comes back encrypted with LIVE_KEY; decrypting it and reading field "b" gives
		// the feedback reply text.
		String reply = AdRequestHelper.requestUrl(app, "http://offers.example/adreq/" + OffersActivity.feedbackInfoAction,
				AdManager.buildConfigRequest(app));
		assertEquals("暂无反馈", ResponseParser.parseString(Cipher.decrypt(reply, AdManager.LIVE_KEY), "b"));
		String request = server.requests.get(server.requests.size() - 1);
		// The logged request is the fbi.action path followed by the config body, whose pid, pkg
		// and model fields appear as plain JSON.
		assertTrue(request, request.startsWith("/adreq/a/f/fbi.action "));
		assertTrue(request, request.contains("\"pid\":\"E1A7A2B0C94D4E0F8B3D2C6E5F701234\""));
		assertTrue(request, request.contains("\"pkg\":\"com.eltaria\""));
		assertTrue(request, request.contains("\"model\":\"robolectric\""));
	}

	@Test
	public void theStartAndTheAlarmReportTheDeviceToTheServer() throws Exception {
		AdManager.init(app);
		// init reports on a background thread, so the test polls until exactly one request, the
		// start action with a JSON body, has arrived.
		Wall.waitFor(() -> server.requests.size() == 1 && server.requests.get(0).startsWith("/adreq/a/u/start.action {"));

		BootReceiver.scheduleAlarm(app, true);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm's PendingIntent carries an intent for BootReceiver; delivering it by
		// hand sends a second report.
		Intent ring = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		new BootReceiver().onReceive(app, ring);
		assertEquals(BootReceiver.class.getName(), ring.getComponent().getClassName());
		Wall.waitFor(() -> server.requests.size() == 2);
	}

	@Test
	public void theUpdateCheckOffersANewerVersion() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// checkUpdate works in the background and then shows its dialog; the positive button
		// starts an activity for the APK address.
		SolretixUtil.checkUpdate(activity);
		Wall.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://offers.example/apk/com.eltaria.apk", download.getDataString());
	}

	@Test
	public void theUpdateCheckIsSilentWithoutANewerVersion() throws Exception {
		// Raising the installed versionCode to 2 means the version the server offers is not newer,
		// so no dialog may appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.eltaria").versionCode = 2;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SolretixUtil.checkUpdate(activity);
		Wall.waitFor(() -> server.requests.contains("/adreq/a/r/pset.action"));
		// Waiting and idling after the request gives the reply time to be handled, so a missing
		// dialog is not just late.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theLanguageCodeNamesTheLocale() {
		// The default locale is shared by the whole JVM, so it is put back in finally even if an
		// assertion fails.
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.TAIWAN);
			assertEquals("2", SolreTixHelper.getLanguageCode());
			Locale.setDefault(Locale.JAPAN);
			assertEquals("4", SolreTixHelper.getLanguageCode());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void theCipherRoundTripsWithAnyKeyAndPassesNullThrough() {
		// The text holds Chinese characters and is longer than one Base64 line, so the round trips
		// cover multibyte text and wrapped output.
		String text = "{\"imei\":\"\",\"name\":\"天天象棋\",\"description\":\"a reply longer than one BASE64 line\"}";
		assertEquals(text, Cipher.decrypt(Cipher.encrypt(text, ""), ""));
		assertEquals(text, Cipher.decodeText(Cipher.encrypt(text, "358240051111110"), "358240051111110"));
		assertEquals(text, Cipher.decodeBytes(Cipher.encrypt(text, AdManager.LIVE_KEY).getBytes(), AdManager.LIVE_KEY));
		// Decrypting with TEST_KEY what LIVE_KEY encrypted does not give back the text.
		assertNotEquals(text, Cipher.decrypt(Cipher.encrypt(text, AdManager.LIVE_KEY), AdManager.TEST_KEY));
		// Every entry point returns null for null input instead of throwing.
		assertNull(Cipher.encrypt(null, "k"));
		assertNull(Cipher.decrypt(null, "k"));
		assertNull(Cipher.decodeBytes(null, "k"));
		assertNull(Cipher.decodeText(null, "k"));
	}

	@Test
	public void theProxyCarriesTheRequestAndNamesTheOriginalHost() {
		// With the proxy host property set, resolve returns the address rewritten to the local
		// proxy port plus the original host name.
		String[] resolved = HostResolver.resolve(app, "http://offers.example/adreq/a/u/das.action?s=x");
		assertArrayEquals(new String[] { "http://127.0.0.1:" + server.port() + "/adreq/a/u/das.action?s=x", "offers.example" }, resolved);
		System.clearProperty("http.proxyHost");
		// Once the proxy host property is cleared, resolve returns null.
		assertNull(HostResolver.resolve(app, "http://offers.example/adreq/a/u/das.action"));
	}

	@Test
	public void repliesGiveTheirValuesAndNullForWhatTheyLack() {
		// A missing key gives null, as do a null reply and text that is not JSON.
		assertEquals("330004", ResponseParser.parseString("{\"a\":\"330004\"}", "a"));
		assertNull(ResponseParser.parse("{\"a\":\"330004\"}", "b"));
		assertNull(ResponseParser.getValue(null, "a"));
		assertNull(ResponseParser.parse(app, "not json"));
		// Each element of the array under the key becomes an Offer whose status starts as
		// NOT_INSTALLED; a reply without that key gives null.
		ArrayList offers = ResponseParser.getOfferList("{\"cc\":[{\"adId\":\"7\",\"score\":\"15\",\"packageName\":\"p.q\"}]}", "cc");
		Offer offer = (Offer) offers.get(0);
		assertEquals("7 15 p.q NOT_INSTALLED", offer.adId + " " + offer.score + " " + offer.packageName + " " + offer.status);
		assertNull(ResponseParser.getOfferList("{\"aa\":\"SCORE_WALL\"}", "cc"));
	}
}
