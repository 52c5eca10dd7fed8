package com.solretix.offers;

import android.content.Context;

import java.util.List;

public class OfferStarter {
	protected static boolean enabled = true;

	static void startBootstrap(Context context) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		StartupTask t = new StartupTask(context);
		t.start();
	}

	static void startTrack(Context context, String userid, String address,
			int type) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		AdReportThread t = new AdReportThread(context, userid, address, type);
		t.start();
	}

	public static void startReport(Context context,String pkgName, String userid, String address, int type) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		AdStatusThread t = new AdStatusThread(context,userid, address, pkgName);
		t.start();
	}

	static void startBatchReport(Context context,List offers) {
		if (!SolreTixHelper.isNetworkAvailable(context))
			return;
		StringBuffer packageNames = new StringBuffer();
		StringBuffer addrs = new StringBuffer();
		int size=offers.size();
		for(int i=0;i<size;i++)
		{
		  Offer offer = (Offer) offers.get(i);
		  packageNames.append(offer.packageName).append(",");
		  addrs.append(offer.adId).append(",");
		}
		
		AdReportTextThread t = new AdReportTextThread(context, packageNames, addrs);
		t.start();
	}

}
