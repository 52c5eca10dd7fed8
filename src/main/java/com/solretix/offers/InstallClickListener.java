/*
 * Handles the install button. It finds the cached APK from the last path segment of the offer's
 * download URL. If the package manager can parse that file as an archive, it opens the system
 * installer; otherwise it deletes the file, resets the offer to NOT_INSTALLED and tells the user
 * to download again.
 */
package com.solretix.offers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class InstallClickListener implements View.OnClickListener {
	/** 对应的列表的适配器 */
	final OffersAdapter adapter;
	final Offer item;

	InstallClickListener(OffersAdapter adapter, Offer item) {
		this.adapter = adapter;
		this.item = item;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = item.downloadUrl;
		// Takes the text after the last '/', so "a/b/game.apk" gives "game.apk". A URL with no '/'
		// is used whole, because lastIndexOf returns -1.
		String localFileName = url.substring(url.lastIndexOf('/') + 1, url.length());
		File file = SolreTixHelper.getCacheFile(localFileName);
		intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
		// getPackageArchiveInfo returns null for a missing or unparseable file, and that leads to
		// the re-download path.
		if (adapter.context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES) != null) {
			adapter.context.startActivity(intent);
		} else {
			// 安装包无效，删除后让用户重新下载
			if (file.exists()) {
				file.delete();
			}
			item.status = "NOT_INSTALLED";
			adapter.notifyDataSetChanged();
			Toast.makeText(adapter.context, item.name + "安装失败,请您从新下载！", Toast.LENGTH_LONG).show();
		}
	}

}
