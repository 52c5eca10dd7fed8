/*
 * Starts background threads for bootstrap, tracking and reporting, each only when SolreTixHelper
 * reports a network; without one the call does nothing and nothing is queued.
 */
package com.solretix.offers;

import android.content.Context;

import java.util.List;

public class OfferStarter {
	protected static boolean enabled = true;

	static void startBootstrap(Context context) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		new StartupTask(context).start();
	}

	static void startTrack(Context context, String appId, String adKey,
			int type) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		new AdReportThread(context, appId, adKey, type).start();
	}

	public static void startReport(Context context,String pkgName, String appId, String adKey, int type) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		new AdStatusThread(context,appId, adKey, pkgName).start();
	}

	static void startBatchReport(Context context,List offers) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		// Each offer adds its package name and ad id with a trailing comma, so two offers give
		// "p1,p2," and "a1,a2,", and the two lists stay aligned by position.
		StringBuffer packageNames = new StringBuffer();
		StringBuffer adIds = new StringBuffer();
		int size=offers.size();
		for(int i=0;i<size;i++)
		{
		  // Entries must be Offer instances; any other element makes this cast throw
		  // ClassCastException.
		  Offer offer = (Offer) offers.get(i);
		  packageNames.append(offer.packageName).append(",");
		  adIds.append(offer.adId).append(",");
		}
		
		new AdReportTextThread(context, packageNames, adIds).start();
	}

}
