package com.kuguo.ad;

import android.content.Context;

/**
 * Stand-in for another vendor's ad SDK (push messages and a floating ad sprite), which cannot be
 * had here. It keeps the three members the reader calls and shows no ads.
 */
public class KuguoAdsManager {

    private static final KuguoAdsManager INSTANCE = new KuguoAdsManager();

    public static KuguoAdsManager getInstance() {
        return INSTANCE;
    }

    public void receivePushMessage(Context context, boolean receive) {
    }

    public void showKuguoSprite(Context context, int position) {
    }
}
