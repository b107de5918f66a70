/*
 * Static helpers: a main-thread check that compares thread IDs, and argument checks that fail on
 * any null or empty string, or on a null Context.
 */
package com.baidu.xcloud.account.common;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 杂项
 * 
 * 
 */
public class MiscUtils {

	/**
	 * 是否ui线程
	 */
	public static boolean isInUi() {
		long main = Looper.getMainLooper().getThread().getId();
		long cur = Thread.currentThread().getId();
		return cur == main;
	}

	public static boolean isValidArgs(String... args) {
		// An empty argument list has nothing to reject, so it returns true.
		for (String arg : args) {
			if (TextUtils.isEmpty(arg)) {
				return false;
			}
		}

		return true;
	}

	public static boolean isValidArgs(Context context, String... args) {
		if (null == context) {
			return false;
		}
		return isValidArgs(args);
	}
}
