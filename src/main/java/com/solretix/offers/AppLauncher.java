/*
 * Starts another installed app by asking the package manager for that package's launch intent. It
 * does nothing when the package has no launch intent.
 */
package com.solretix.offers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppLauncher {

	public static void launchApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
		if (appIntent != null) {
			context.startActivity(appIntent);
		}
	}

}
