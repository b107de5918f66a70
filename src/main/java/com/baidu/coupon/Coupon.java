package com.baidu.coupon;

import android.content.Context;

public class Coupon {
	public static final String COUPON_REG_BYSO_EXE = "0";
	public static final String COUPON_REG_BYSO_QUERY = "1";
	public static final String COUPON_TASK_BYSO_EXE = "127";
	
	static {
		// The native methods below bind to this library, so it must load first. If it is missing,
		// the class fails to initialize and no method here is callable.
		System.loadLibrary("coupon");
	}
	
	/**
	 * coupon by access token
	 * @param so
	 * @param bdstoken
	 */
	public static native String registerForToken(Context context, String so, String bdstoken);
	
	/**
	 * coupon by bduss
	 * @param so
	 * @param bduss
	 * @param tpl
	 */
	public static native String registerForBduss(Context context, String so, String bduss, String tpl);
	
	/**
	 * 任务活动奖励：Access_token
	 * @param context
	 * @param actType 任务活动id
	 * @param bdstoken access_token
	 */
	public static native String TaskExpansionForToken(Context context, String actType, String bdstoken);
	
	/**
	 * 任务活动奖励：ByBduss
	 * @param context
	 * @param so
	 * @param bduss
	 * @param tpl
	 */
	public static native String TaskExpansionForBduss(Context context, String so, String bduss, String tpl);
}
