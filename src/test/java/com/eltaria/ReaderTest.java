/*
 * Robolectric tests of the reading app: the points gate shown after the splash, the catalog it
 * opens once enough points are earned, the chapter list with its resume bar, the reading screen
 * and spending points. Each runs on a device prepared by DeviceTest with its local server, whose
 * log records every request. Most start the reader, idle the main looper past the splash in
 * simulated time, then check the latest alert dialog, the next started activity or the latest
 * toast. Points come either from AdManager.updatePoints or from Wall.earnPoints, which downloads
 * and installs the wall's first offer.
 */
package com.eltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solretix.offers.AdManager;
import com.solretix.offers.DeviceTest;
import com.solretix.offers.OffersActivity;
import com.solretix.offers.Wall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends DeviceTest {
	private ActivityController<AndroidBookActivity> startPastTheSplash() {
		ActivityController<AndroidBookActivity> reader = Robolectric.buildActivity(AndroidBookActivity.class).setup();
		// The main looper is paused, so the reader's delayed splash step runs only when idled;
		// 2700 ms of simulated time gets past it and leaves the gate dialog showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
		return reader;
	}

	private String startedActivity() {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start; with none queued this throws a NullPointerException.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted, such as starting the wall, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the intent the chapter and reading screens read: a Bundle stored under the key
	 * "Bundle" holding the Chapter and PageHisIdex strings; page may be null.
	 */
	private static Intent pageIntent(Class<?> screen, String chapter, String page) {
		Bundle bundle = new Bundle();
		bundle.putString("Chapter", chapter);
		bundle.putString("PageHisIdex", page);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Bundle", bundle);
	}

	@Test
	public void theGateAsksForPointsAndOffersTheWall() {
		AndroidBookActivity reader = startPastTheSplash().get();
		// The server logs the config request as its path followed by the URL-encoded book name.
		assertTrue(server.requests.contains("/adconfig %E6%98%9F%E6%B2%B3%E6%97%A7%E6%A2%A6"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("友情提示", shadowOf(dialog).getTitle().toString());
		// The gate compares the balance of 0 with the 20 points the book needs; its positive
		// button opens the offer wall.
		assertEquals("您的积分为:0\n本书需要20积分才可开启阅读", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(OffersActivity.class.getName(), startedActivity());

		// Resetting means the next dialog found can only come from the ad layout's click.
		ShadowAlertDialog.reset();
		reader.findViewById(R.id.layout_ad).performClick();
		assertEquals("友情提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void leavingDuringTheSplashShowsNoGate() {
		// Destroying the reader before the splash delay has run checks that the delayed step opens
		// no gate for a finished activity.
		Robolectric.buildActivity(AndroidBookActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theGateStaysOnWhenTheConfigServerFails() {
		// With the server stopped the config request fails, and the gate is still shown.
		server.stop();
		startPastTheSplash();
		assertEquals("友情提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void withoutNetworkTheGateSaysSo() {
		// A null active network makes the reader show the no-network message, whose only action
		// dismisses and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startPastTheSplash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("连接网络失败，无法获取内容，请联网后重试.", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pointsEarnedOnTheWallOpenTheCatalogAndItsParts() throws Exception {
		ActivityController<AndroidBookActivity> reader = startPastTheSplash();
		// Opening the wall from the gate, then earning 20 points on a wall of its own, leaves
		// intents queued that are cleared before the catalog is checked.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Wall.earnPoints();
		assertEquals(20, AdManager.getPoints(app));
		shadowOf(app).clearNextStartedActivities();
		// Pausing and resuming makes the reader check the balance again; with 20 points it now
		// shows the catalog instead of the gate.
		reader.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		AndroidBookActivity activity = reader.get();
		assertEquals("星河旧梦", ((TextView) activity.findViewById(R.id.txt_go0)).getText().toString());
		ListView parts = (ListView) activity.findViewById(R.id.listView1);
		// The catalog has two parts: item 0 opens the chapter list for chapter1.xml, while item 1
		// goes straight to the reading screen at page2_1.txt.
		assertEquals(2, parts.getAdapter().getCount());
		assertEquals("第一部 星河", ((Catalog) parts.getAdapter().getItem(0)).getName());

		// The txt_ml view opens the offer wall.
		activity.findViewById(R.id.txt_ml).performClick();
		assertEquals(OffersActivity.class.getName(), startedActivity());
		shadowOf(parts).performItemClick(0);
		Intent chapters = shadowOf(app).getNextStartedActivity();
		assertEquals(BookListActivity.class.getName(), chapters.getComponent().getClassName());
		assertEquals("chapter1.xml", chapters.getBundleExtra("Bundle").getString("Chapter"));
		shadowOf(parts).performItemClick(1);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(SeasonContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("page2_1.txt", page.getBundleExtra("Bundle").getString("PageHisIdex"));
	}

	@Test
	public void theChapterListOpensAChapterAndThenResumesIt() {
		// The last page read was in another part.
		app.getSharedPreferences("settings", 0).edit().putString("Chapter", "chapter2.xml")
				.putString("PageHisIdex", "page2_1.txt").commit();
		// The saved position starts in chapter2.xml; opening item 1 of chapter1's three chapters
		// starts page1_2.txt of chapter1, and the second list for the same chapter then offers to
		// resume exactly that page, so opening a chapter replaced the saved position.
		ActivityController<BookListActivity> list = Robolectric.buildActivity(BookListActivity.class,
				pageIntent(BookListActivity.class, "chapter1.xml", null)).setup();
		ListView chapters = (ListView) list.get().findViewById(R.id.listView1);
		assertEquals(3, chapters.getAdapter().getCount());
		shadowOf(chapters).performItemClick(1);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("chapter1.xml", opened.getBundleExtra("Bundle").getString("Chapter"));
		assertEquals("page1_2.txt", opened.getBundleExtra("Bundle").getString("PageHisIdex"));
		list.pause().stop().destroy();

		BookListActivity again = Robolectric.buildActivity(BookListActivity.class,
				pageIntent(BookListActivity.class, "chapter1.xml", null)).setup().get();
		TextView titleBar = (TextView) again.findViewById(R.id.txt_go);
		assertEquals("点击继续上次阅读", titleBar.getText().toString());
		titleBar.performClick();
		Intent resumed = shadowOf(app).getNextStartedActivity();
		assertEquals(SeasonContentActivity.class.getName(), resumed.getComponent().getClassName());
		assertEquals("chapter1.xml", resumed.getBundleExtra("Bundle").getString("Chapter"));
		assertEquals("page1_2.txt", resumed.getBundleExtra("Bundle").getString("PageHisIdex"));
	}

	@Test
	public void theReadingScreenShowsThePageOrTheChaptersFirst() {
		// A named page shows its text, here beginning with its chapter heading; the page "0" shows
		// the chapter from its first entry.
		SeasonContentActivity page = Robolectric.buildActivity(SeasonContentActivity.class,
				pageIntent(SeasonContentActivity.class, "chapter1.xml", "page1_3.txt")).setup().get();
		String text = ((TextView) page.findViewById(R.id.txt_content)).getText().toString();
		assertTrue(text, text.startsWith("第三章 归途\n\n多年以后他回到城门下，"));

		SeasonContentActivity first = Robolectric.buildActivity(SeasonContentActivity.class,
				pageIntent(SeasonContentActivity.class, "chapter1.xml", "0")).setup().get();
		assertTrue(((TextView) first.findViewById(R.id.txt_content)).getText().toString().startsWith("第一章 远行"));
	}

	@Test
	public void spendingPointsSaysWhatItDid() {
		AndroidBookActivity reader = startPastTheSplash().get();
		// The balance is set to 10: spending 4 succeeds and leaves 6, spending 7 fails without
		// changing it and the failure's positive button opens the wall, and without a network
		// spending only shows a toast.
		AdManager.updatePoints(app, 10, 2, true);
		reader.spendScore(4);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("积分消费成功", shadowOf(done).getTitle().toString());
		assertEquals("您已经成功消费4积分,当前账户积分余额为:6", shadowOf(done).getMessage().toString());

		reader.spendScore(7);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("积分消费失败", shadowOf(failed).getTitle().toString());
		click(failed, AlertDialog.BUTTON_POSITIVE);
		assertEquals(OffersActivity.class.getName(), startedActivity());
		assertEquals(6, AdManager.getPoints(app));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		reader.spendScore(1);
		assertEquals("当前没有有效的网络连接！", ShadowToast.getTextOfLatestToast());
	}
}
