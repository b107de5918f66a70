/*
 * Builds a "host:port" string for the system default proxy, but only when the active network is
 * not Wi-Fi; on Wi-Fi, with no default proxy, or when the network check fails, it returns an empty
 * string.
 */
package com.baidu.coupon.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

public class NetworkUtil {
	public static String getProxy(Context context) {
		String result = "";
		if (!isWifiConnected(context)) {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			// Proxy.getDefaultPort returns -1 when no proxy is set; with host "gw" and port 80 the
			// result is "gw:80".
			if (proxyHost != null && proxyPort != -1) {
				result = new StringBuilder(proxyHost).append(":").append(proxyPort).toString();
			}
		}
		return result;
	}

	private static final boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = conman.getActiveNetworkInfo();
			if (ni == null)
				return false;

			if (ni.isAvailable()) {
				return ni.getType() == ConnectivityManager.TYPE_WIFI;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	

}
