package com.solretix.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The offer wall: lists the ad server's offers, downloads and installs them, and credits the points
 * of each one installed.
 */
public class OffersActivity extends Activity implements OnResponseFinishedListener, OnDownLoadListener {

	/** The wall's addresses under the ad server's adreq path. */
	static final String offersAction = "a/r/ofl.action";
	static final String feedbackInfoAction = "a/f/fbi.action";
	static final String feedbackSubmitAction = "a/f/fbs.action";

	/** Packages downloaded from the wall and not installed yet: their offer's adId by package name. */
	static final HashMap pendingPackages = new HashMap();

	ArrayList offerList = new ArrayList();
	TextView pointsView;
	OffersAdapter offersAdapter;
	Dialog downloadDialog;

	private ListView listView;
	private TextView progressView;
	private PackageInstallReceiver installReceiver;

	/** The SDK's layouts and ids are looked up by name, so that it ships without its own R. */
	static int resId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private View find(String id) {
		return findViewById(resId(this, id, "id"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resId(this, "solretix_offers_activity", "layout"));
		pointsView = (TextView) find("offers_points_TextView");
		pointsView.setText("" + AdManager.getPoints(this));
		((TextView) find("offers_unit_TextView")).setText(AdManager.getScoreUnit(this));
		progressView = (TextView) find("offers_progress_TextView");
		listView = (ListView) find("offers_ListView");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDownloadDialog(position);
			}
		});
		find("offers_feedback_Button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OffersActivity.this, FeedBack.class));
			}
		});

		installReceiver = new PackageInstallReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(installReceiver, filter);

		if (!SolreTixHelper.isNetworkAvailable(this)) {
			SolreTixHelper.showNetworkErrorDialog(this);
			return;
		}
		String url = "http://offers.example/adreq/" + offersAction;
		OffersFetchTask task = new OffersFetchTask(this, progressView, url, 0);
		task.setOnResponseFinishedListener(this);
		task.execute(new String[] { url });
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(installReceiver);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponseFinished(Object result, boolean finished, int score) {
		if (result == null) {
			progressView.setText("数据获取失败");
			return;
		}
		progressView.setVisibility(View.GONE);
		offerList = (ArrayList) result;
		for (Object item : offerList) {
			Offer offer = (Offer) item;
			Offer kept = OffersDao.findByPackage(this, offer.packageName);
			if (kept != null) {
				offer.status = kept.status;
			}
		}
		Collections.sort(offerList);
		offersAdapter = new OffersAdapter(this, offerList);
		offersAdapter.setDownLoadListener(this);
		listView.setAdapter(offersAdapter);
		OfferStarter.startBatchReport(this, offerList);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDownLoad(final Offer offer) {
		// 1: a click; the list's report sends 0.
		OfferStarter.startTrack(this, offer.packageName, offer.adId, 1);
		pendingPackages.put(offer.packageName, offer.adId);
		OffersDao.save(this, offer);
		Toast.makeText(this, offer.name + "下载中...", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				final boolean done = download(offer.downloadUrl);
				runOnUiThread(new Runnable() {
					public void run() {
						if (done) {
							offer.status = "DOWNLOADED";
							OffersDao.updateStatus(OffersActivity.this, offer.adId, offer.status);
						} else {
							Toast.makeText(OffersActivity.this, offer.name + "下载失败", Toast.LENGTH_LONG).show();
						}
						offersAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/** Saves the APK under its name in the SDK's folder, where InstallClickListener looks for it. */
	private boolean download(String downloadUrl) {
		File file = SolreTixHelper.getCacheFile(downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		try {
			String[] realUrl = HostResolver.resolve(this, downloadUrl);
			URLConnection connection = new URL(realUrl != null ? realUrl[0] : downloadUrl).openConnection();
			if (realUrl != null) {
				connection.setRequestProperty("X-Online-Host", realUrl[1]);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			for (int len; (len = in.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		}
	}

	private void showDownloadDialog(int position) {
		OfferViewHolder holder = offersAdapter.findHolderByPosition(position);
		downloadDialog = new Dialog(this);
		downloadDialog.setTitle(offersAdapter.getItem(position).name);
		downloadDialog.setContentView(resId(this, "solretix_download_dialog", "layout"));
		downloadDialog.findViewById(resId(this, "download_confirm_Button", "id"))
				.setOnClickListener(new ConfirmClickListener(this, holder));
		downloadDialog.findViewById(resId(this, "download_cancel_Button", "id"))
				.setOnClickListener(new CancelClickListener(this, holder));
		downloadDialog.findViewById(resId(this, "download_dismiss_Button", "id"))
				.setOnClickListener(new DismissClickListener(this));
		downloadDialog.show();
	}
}
