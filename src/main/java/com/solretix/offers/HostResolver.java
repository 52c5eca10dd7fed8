package com.solretix.offers;

import android.content.Context;
import android.net.Proxy;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends a request through the device's proxy (a WAP gateway, say) when it has one.
 */
class HostResolver {

	/**
	 * Null when the device has no proxy; else the url through the proxy, and the original host for
	 * the X-Online-Host header.
	 */
	@SuppressWarnings("deprecation")
	static String[] resolve(Context context, String url) {
		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost == null || proxyHost.length() == 0) {
			return null;
		}
		try {
			URL original = new URL(url);
			String host = original.getPort() == -1 ? original.getHost() : original.getHost() + ":" + original.getPort();
			String file = original.getFile().length() == 0 ? "/" : original.getFile();
			return new String[] { "http://" + proxyHost + ":" + Proxy.getDefaultPort() + file, host };
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
