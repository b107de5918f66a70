/*
 * Builds the endpoint URLs for account requests. Each getter starts from a built-in domain in
 * UrlConstant and swaps in the value of a matching key from xcloudaccountcfg.xml in the external
 * storage root, if that key is present. It then appends the fixed path for that request. The
 * parsed key/value map is cached in cfgMap, and whichever getter runs first loads it. isOpenLog
 * reads a debug flag from the same map. If the file is absent or fails to load, cfgMap stays null,
 * defaults are used, and the load is tried again on the next call.
 */
package com.baidu.xcloud.account.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 从sdcard加载xml跨域配置
 * 
 */
public class ConfigUtil {

	/**
	 * Relative name; loadXML() resolves it against the external storage directory, not the app's
	 * private files.
	 */
	private final static String FILE_PATH = "xcloudaccountcfg.xml";

	private final static String KEY_DEBUGLOG = "debug_log";

	/**
	 * XML keys whose values replace only the scheme-and-host part of a URL. The getter still
	 * appends its UrlConstant path, so a value X for generic_domain yields X followed by
	 * "/oauth/2.0/authorize".
	 */
	private final static String KEY_GENERIC_DOMAIN = "generic_domain";
	private final static String KEY_EXPLBIND_DOMAIN = "explbind_domain";
	private final static String KEY_IMPLBIND_DOMAIN = "implbind_domain";
	private final static String KEY_NEWEXPLBIND_DOMAIN = "newexplbind_domain";
	private final static String KEY_EXPLBINDAPPID_DOMAIN = "explbindappid_domain";
	private final static String KEY_NORMALIZE_PAGE_DOMAIN = "normalize_page_domain";
	private final static String KEY_NORMALIZE_API_DOMAIN = "normalize_api_domain";
	private final static String KEY_CHECK_BINDRLT_DOMAIN = "check_bindrlt_domain";
	private final static String KEY_CHECK_BINDTYPE_DOMAIN = "check_bindtype_domain";
	private final static String KEY_QUERY_USERINFO = "query_userinfo_domain";
	private final static String KEY_EXPIRETOKEN_DOMAIN = "expiretoken_domain";

	/**
	 * Null means not loaded yet or the last load failed. Once a load returns a map it is kept for
	 * the life of the process, so later edits to the file are not read.
	 */
	private static Map<String, String> cfgMap = null;

	/**
	 * The value is lower-cased before the comparison, so "TRUE" or "True" turn logging on. A
	 * missing key, a missing file or any other text leaves it off.
	 */
	public static boolean isOpenLog() {
		boolean isOpened = false;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_DEBUGLOG);
			if (null != temp) {
				temp = temp.toLowerCase();
				isOpened = temp.equals("true");
			}
		}
		return isOpened;
	}

	public static String getExpireTokenUrl() {
		// Trace with no config file: cfgMap stays null, result keeps the default domain, and the
		// path is appended to give the default host plus "/rest/2.0/passport/auth/expireSession".
		String result = UrlConstant.EXPIRETOKEN_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_EXPIRETOKEN_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.EXPIRETOKEN_URI;
		return result;
	}

	public static String getGenericUrl() {
		String result = UrlConstant.GENERICAUTH_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_GENERIC_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.GENERICAUTH_URI;
		return result;
	}

	public static String getExplbindUrl() {
		String result = UrlConstant.EXPLBIND_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_EXPLBIND_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.EXPLBIND_URI;
		return result;
	}

	public static String getImplbindUrl() {
		String result = UrlConstant.IMPLBIND_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_IMPLBIND_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.IMPLBIND_URI;
		return result;
	}
	
	/**
	 * Shares the implicit-bind domain and path, so implbind_domain in the XML moves both endpoints
	 * together.
	 */
	public static String getRefreshTokenUrl() {
		return getImplbindUrl();
	}

	public static String getNewExplbindUrl() {
		String result = UrlConstant.NEWEXPLBIND_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_NEWEXPLBIND_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.NEWEXPLBIND_URI;
		return result;
	}

	public static String getNormalizePageUrl() {
		String result = UrlConstant.NORMALIZE_PAGE_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_NORMALIZE_PAGE_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.NORMALIZE_PAGE_URI;
		return result;
	}

	public static String getNormalizeApiUrl() {
		String result = UrlConstant.NORMALIZE_API_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_NORMALIZE_API_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.NORMALIZE_API_URI;
		return result;
	}

	public static String getCheckBindRltUrl() {
		String result = UrlConstant.CHECK_BINDRLT_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_CHECK_BINDRLT_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.CHECK_BINDRLT_URI;
		return result;
	}

	public static String getCheckBindTypeUrl() {
		String result = UrlConstant.CHECK_BINDTYPE_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_CHECK_BINDTYPE_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.CHECK_BINDTYPE_URI;
		return result;
	}

	public static String getExplbindAppIdUrl() {
		String result = UrlConstant.EXPLBINDAPPID_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_EXPLBINDAPPID_DOMAIN);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.EXPLBINDAPPID_URI;
		return result;
	}
	
	public static String getQueryUserInfoUrl() {
		String result = UrlConstant.QUERY_USERINFO_DOMAIN;
		if (null == cfgMap) {
			cfgMap = loadXML();
		}
		if (null != cfgMap) {
			String temp = cfgMap.get(KEY_QUERY_USERINFO);
			if (null != temp) {
				result = temp;
			}
		}
		result = result + UrlConstant.QUERY_USERINFO_URI;
		return result;
	}

	/**
	 * Any exception here, including one from the storage lookup, is printed and turned into null,
	 * so callers fall back to built-in domains.
	 */
	private static HashMap<String, String> loadXML() {
		try {
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, FILE_PATH);
			String path = file.getAbsolutePath();
			return loadXML(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null when the file does not exist, so cfgMap stays null and the next getter retries.
	 */
	private static HashMap<String, String> loadXML(String path) {
		InputStream is = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				is = new FileInputStream(file);
				// Whatever MySAXHandler.loadXML returns becomes cfgMap, including a null.
				MySAXHandler saxHandler = new MySAXHandler();
				return saxHandler.loadXML(is);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on a parse exception alike, so the stream is closed before the
			// map or null is returned.
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
