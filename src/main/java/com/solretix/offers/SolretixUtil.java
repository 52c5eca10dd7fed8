package com.solretix.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

public class SolretixUtil {

	/**
	 * Asks the ad server's settings, in the background, for the app's latest version; when it is
	 * newer than this one, offers its download.
	 */
	public static void checkUpdate(final Context context) {
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String settings = AdRequestHelper.fetchSettings(context);
				String latest = ResponseParser.getValue(settings, "versionCode");
				try {
					int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					if (latest == null || Integer.parseInt(latest) <= current) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						new AlertDialog.Builder(context).setTitle("版本更新")
								.setMessage("发现新版本，是否下载？")
								.setPositiveButton("下载", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										context.startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse(ResponseParser.getValue(settings, "url"))));
									}
								}).setNegativeButton("取消", new DismissDialogListener()).create().show();
					}
				});
			}
		}.start();
	}
}
