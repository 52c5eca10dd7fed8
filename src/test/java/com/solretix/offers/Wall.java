package com.solretix.offers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helpers: waiting for the app's background work, and the offer wall as a user uses it. */
public class Wall {

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static OffersActivity open() throws Exception {
		final OffersActivity wall = Robolectric.buildActivity(OffersActivity.class).setup().get();
		waitFor(() -> wall.offersAdapter != null);
		shadowOf(Looper.getMainLooper()).idle();
		return wall;
	}

	/** The package manager installs the package and tells the apps so. */
	static void install(String packageName) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Earns the first offer's points: downloads it from the wall and installs it. */
	public static void earnPoints() throws Exception {
		final OffersActivity wall = open();
		final Offer offer = wall.offersAdapter.getItem(0);
		wall.offersAdapter.findHolderByPosition(0).downloadButton.performClick();
		waitFor(() -> "DOWNLOADED".equals(offer.status));
		install(offer.packageName);
		wall.finish();
	}
}
