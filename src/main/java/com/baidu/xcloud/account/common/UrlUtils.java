/*
 * Turns a URL's query and fragment into a Bundle of decoded name/value strings. A fragment value
 * replaces a query value of the same name, and a malformed URL gives an empty Bundle.
 */
package com.baidu.xcloud.account.common;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * url解析
 * 
 */
public class UrlUtils {

	public static Bundle parseUrl(String url) {
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

	private static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			if (null != array) {
				for (String parameter : array) {
					// Only exact pairs are kept: "a" and "a=" split to one part and "a=b=c" to
					// three, so all are skipped, while "=b" is kept under an empty name.
					String v[] = parameter.split("=");
					if (null != v && v.length == 2) {
						try {
							params.putString(URLDecoder.decode(v[0]),
									URLDecoder.decode(v[1]));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return params;
	}
}
