/*
 * Reacts to package-added broadcasts for the offers screen. It maps the new package to an ad id,
 * first through OffersActivity.pendingPackages and then through OffersDao, launches the installed
 * app, credits the offer's points, reports it, marks it INSTALLED, and re-sorts and refreshes the
 * list.
 */
package com.solretix.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solretix.android.offers.push.AdType;

import java.util.Collections;

class PackageInstallReceiver extends BroadcastReceiver {

	PackageInstallReceiver(OffersActivity a) {
		activity = a;
	}

	final OffersActivity activity;

	/** 当后台安装应用程序时，处理成功后的逻辑。 **/
	public void onReceive(Context context, Intent intent) {
		// 当应用程序安装后，执行的逻辑
		Log.e("InstallReceiver", "onReceive");
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString();
			// The data string has the form package:name; the text after the first colon is kept,
			// e.g. package:com.example.app becomes com.example.app.
			int n = packageName.indexOf(":");
			if (n > 0) {
				packageName = packageName.substring(n + 1);
			}
			String imageId = (String) OffersActivity.pendingPackages.get(packageName);
			if (imageId == null) {
				Offer offer = OffersDao.findByPackage(activity, packageName);
				if (offer != null) {
					imageId = offer.adId;
				}
			}
			if (imageId != null && !"".equals(imageId)) {
				Log.e("InstallReceiver", "ReciveInstallPackage");
				Intent intent2 = null;
				intent2 = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				if (intent2 != null) {
					context.startActivity(intent2);

				}
				// Only the first offer with the matching ad id is credited; if none is in the
				// in-memory list nothing is credited, yet the list is still re-sorted and
				// refreshed.
				int size = activity.offerList.size();
				for (int i = 0; i < size; i++) {
					Offer offer = (Offer) activity.offerList.get(i);
					if (imageId.equals(offer.adId)) {
						AdManager.updatePoints(context,
								Integer.parseInt(offer.score),
								2, true);
						OfferStarter.startReport(activity, packageName,
								offer.adId, "s", AdType.OFFER.getCode());
						activity.pointsView.setText(""+ AdManager.getPoints(activity));
						offer.status = "INSTALLED";
						OffersDao.updateStatus(activity, imageId, "INSTALLED");
						break;
					}
				}
				Collections.sort(activity.offerList);
				activity.offersAdapter.notifyDataSetChanged();
			}

		}
	}
}
