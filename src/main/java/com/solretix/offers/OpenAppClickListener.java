/*
 * Handles the open button by launching the offer's installed app. When that fails, it moves the
 * offer back to the state the user can act on and shows a toast.
 */
package com.solretix.offers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class OpenAppClickListener implements View.OnClickListener {
    /** 对应的列表的适配器 */
    final OffersAdapter adapter;
    final Offer item;

    OpenAppClickListener(OffersAdapter adapter, Offer item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Without a launch intent, the app is treated as not installed, and the branch below
        // decides the new status from the cached APK.
        Intent intent = adapter.context.getPackageManager().getLaunchIntentForPackage(item.packageName);
        if (intent != null) {
            try {
                adapter.context.startActivity(intent);
            } catch (Exception e) {
                item.status = "NOT_INSTALLED";
                adapter.notifyDataSetChanged();
                Toast.makeText(adapter.context, item.name + "打开失败,请您从新下载并安装！", Toast.LENGTH_LONG).show();
            }
        } else {
            String url = item.downloadUrl;
            // The cached file name is the text after the last '/' in the download URL, the same
            // derivation InstallClickListener uses.
            String localFileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            File file = SolreTixHelper.getCacheFile(localFileName);
            // If the APK is still cached, the status becomes DOWNLOADED so the user only needs to
            // install it again. Otherwise the offer returns to NOT_INSTALLED.
            if (file.exists()) {
                item.status = "DOWNLOADED";
                adapter.notifyDataSetChanged();
                Toast.makeText(adapter.context, item.name + "打开失败,请您从新安装！", Toast.LENGTH_LONG).show();
            } else {
                item.status = "NOT_INSTALLED";
                adapter.notifyDataSetChanged();
                Toast.makeText(adapter.context, item.name + "打开失败,请您从新下载并安装！", Toast.LENGTH_LONG).show();
            }
        }
    }

}
