/*
 * Robolectric tests of the offer wall: listing the server's offers with the balance, the
 * no-network dialog, downloading, installing and crediting an offer, a broken download, a package
 * not from the wall, icon loading and the feedback button. Before each test AdManager is
 * initialised and the point unit set to 金币, which then appears in the wall's texts. received scans
 * the server's request log for a path and a piece of body, and Wall's helpers open the wall and
 * simulate installs through the package manager and a PACKAGE_ADDED broadcast.
 */
package com.solretix.offers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest extends DeviceTest {
	@Before
	public void setUp() {
		AdManager.init(app);
		AdManager.setPointUnit(app, "金币");
	}

	private boolean received(String path, String text) {
		// Iterating holds the list's lock so that requests added during the scan cannot break the
		// iteration.
		synchronized (server.requests) {
			for (String request : server.requests) {
				if (request.startsWith(path) && request.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void wallListsTheServersOffersWithTheBalanceAndReportsThem() throws Exception {
		OffersActivity wall = Wall.open();
		// A new device starts at 0 points; the server lists two offers and the first row shows its
		// name, description, 20-point reward in the set unit and a free-install button.
		assertEquals("0", wall.pointsView.getText().toString());
		assertEquals("金币", ((android.widget.TextView) wall.findViewById(OffersActivity.resId(wall, "offers_unit_TextView", "id"))).getText().toString());
		assertEquals(2, wall.offersAdapter.getCount());
		OfferViewHolder row = wall.offersAdapter.findHolderByPosition(0);
		assertEquals("天天象棋", row.nameText.getText().toString());
		assertEquals("和好友下一盘棋", row.descriptionText.getText().toString());
		assertEquals("赚取20金币", row.freeDownloadText.getText().toString());
		assertEquals("免费安装", row.downloadButton.getText().toString());
		// The wall reports the packages it shows, each followed by a comma.
		Wall.waitFor(() -> received("/adreq/a/u/adsc.action", "com.example.chess,com.example.weather,"));
	}

	@Test
	public void withoutNetworkTheWallOffersTheNetworkSettings() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the wall shows a dialog whose positive button opens the wireless
		// settings, and the offer list is never created.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		OffersActivity wall = Robolectric.buildActivity(OffersActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接错误，请更改设置！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(wall.offersAdapter);
	}

	@Test
	public void aRowsDialogDownloadsInstallsAndTheInstallCreditsThePoints() throws Exception {
		OffersActivity wall = Wall.open();
		Offer offer = wall.offersAdapter.getItem(0);
		// Clicking a row opens the download dialog; confirming closes it and downloads in the
		// background until the offer is DOWNLOADED.
		shadowOf(wall.<android.widget.ListView>findViewById(OffersActivity.resId(wall, "offers_ListView", "id"))).performItemClick(0);
		assertTrue(wall.downloadDialog.isShowing());
		wall.downloadDialog.findViewById(OffersActivity.resId(wall, "download_confirm_Button", "id")).performClick();
		assertFalse(wall.downloadDialog.isShowing());
		Wall.waitFor(() -> "DOWNLOADED".equals(offer.status));
		// The package is recorded with its adId so a later install can be matched to the offer,
		// and an adsc report with action 1 is sent.
		assertEquals(offer.adId, OffersActivity.pendingPackages.get("com.example.chess"));
		assertTrue(received("/adreq/a/u/adsc.action", "\"action\":1"));
		OfferViewHolder row = wall.offersAdapter.findHolderByPosition(0);
		assertEquals(View.VISIBLE, row.installButton.getVisibility());
		assertEquals("安装", row.installButton.getText().toString());

		row.installButton.performClick();
		// The install button starts an ACTION_VIEW for the downloaded APK file with the
		// package-archive MIME type.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).isFile());

		// The install broadcast credits the 20 points, updates the shown balance, marks the offer
		// INSTALLED and sends a das report naming the package.
		Wall.install("com.example.chess");
		assertEquals(20, AdManager.getPoints(app));
		assertEquals("20", wall.pointsView.getText().toString());
		assertEquals("INSTALLED", offer.status);
		Wall.waitFor(() -> received("/adreq/a/u/das.action", "com.example.chess"));
		row = wall.offersAdapter.findHolderByPosition(1);
		// Position 1 now shows the open button, and a fresh wall also has an INSTALLED offer at
		// position 1.
		assertEquals("打开", row.downloadButton.getText().toString());

		// Kept for the next visit: the wall shows the offer installed again.
		OffersActivity again = Wall.open();
		assertEquals("INSTALLED", again.offersAdapter.getItem(1).status);
	}

	@Test
	public void aBrokenDownloadIsDeletedAndOfferedAgain() throws Exception {
		OffersActivity wall = Wall.open();
		Offer offer = wall.offersAdapter.getItem(1);
		// Marking the offer DOWNLOADED over a cache file of non-APK bytes makes the install click
		// delete the file, reset the status, toast a message with the offer's name and start
		// nothing.
		offer.status = "DOWNLOADED";
		File apk = SolreTixHelper.getCacheFile("com.example.weather.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write("not an apk".getBytes());
		out.close();
		wall.offersAdapter.notifyDataSetChanged();
		new InstallClickListener(wall.offersAdapter, offer).onClick(null);
		assertFalse(apk.exists());
		assertEquals("NOT_INSTALLED", offer.status);
		assertEquals("晴雨天气安装失败,请您从新下载！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aPackageNotFromTheWallCreditsNothing() throws Exception {
		OffersActivity wall = Wall.open();
		// An install of a package the wall never listed credits no points and changes no offer.
		Wall.install("com.example.elsewhere");
		assertEquals(0, AdManager.getPoints(app));
		assertEquals("NOT_INSTALLED", wall.offersAdapter.getItem(0).status);
	}

	@Test
	public void anIconWhoseNameHasNoDotLoads() throws Exception {
		ImageView icon = new ImageView(app);
		OffersAdapter.loadImage("http://offers.example/icon/1001", icon, false, app);
		// An address without a file extension still loads; the wait ends once the drawable is no
		// longer the default icon.
		Wall.waitFor(() -> icon.getDrawable() != ImageLoadTask.getDefaultIcon(app));
	}

	@Test
	public void anIconSentWithoutALengthLoadsAndOneCutOffIsNotKept() throws Exception {
		// Storage is mounted for the image cache, and the proxy port is pointed at iconServer so
		// the wall's addresses reach it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] icon = new byte[5000];
		Arrays.fill(icon, (byte) 7);
		AtomicBoolean cutOff = new AtomicBoolean(false);
		ServerSocket socket = iconServer(icon, cutOff);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		String base = "http://offers.example/icon/";
		// A body with no length loads whole; a cut-off download gives null; fetching the same
		// address again succeeds, so the partial body was not cached.
		assertArrayEquals(icon, SolreTixHelper.downloadImage(app, base + "whole.png", true));
		cutOff.set(true);
		assertNull(SolreTixHelper.downloadImage(app, base + "cut.png", true));
		cutOff.set(false);
		assertArrayEquals(icon, SolreTixHelper.downloadImage(app, base + "cut.png", true));
		socket.close();
	}

	/** Answers each request with the body and no length; while cutOff is set, with half of it and then a reset. */
	private static ServerSocket iconServer(byte[] body, AtomicBoolean cutOff) throws Exception {
		// Port 0 lets the system choose a free port on the loopback address.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket client = socket.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads request lines up to the blank one that ends the headers.
					while (!request.readLine().isEmpty()) {
					}
					OutputStream out = client.getOutputStream();
					if (cutOff.get()) {
						// The header promises all 5000 bytes but only 2500 are sent; SO_LINGER of
						// 0 makes the close send a reset instead of a normal end of stream.
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
						out.write(body, 0, body.length / 2);
						out.flush();
						Thread.sleep(300);
						client.setSoLinger(true, 0);
					} else {
						// Without a length, Connection: close marks the body as ending when the
						// socket closes.
						out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes());
						out.write(body);
					}
				} catch (Exception e) {
				}
			}
		}).start();
		return socket;
	}

	@Test
	public void theWallOpensTheFeedbackForm() throws Exception {
		OffersActivity wall = Wall.open();
		// The wall's feedback button starts the FeedBack form.
		wall.findViewById(OffersActivity.resId(wall, "offers_feedback_Button", "id")).performClick();
		assertEquals(FeedBack.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
