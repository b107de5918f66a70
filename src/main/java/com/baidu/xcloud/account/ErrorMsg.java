/*
 * Fixed error texts passed to listener onException callbacks; BaiduOAuth uses PARAM_ERROR,
 * FAIL_EXPIRE_TOKEN and FAIL_QUERY_THIRDDETAILS.
 */
package com.baidu.xcloud.account;

public class ErrorMsg {

    public static final String UNMATCHED_BINDTYPE = "Unmatched bind type.";

    /**
     * Used as a prefix, with the IOException message appended directly and no separator.
     */
    public static final String FAIL_QUERY_THIRDDETAILS = "Fail to query third bind details.";

    public static final String FAIL_EXPIRE_TOKEN = "Fail to expire token.";

    public static final String UNPARSED_JSON = "Unparsed json string.";
    
    public static final String INVALID_COUPON_PARAM = "Invalid coupon parameters.";
    
    public static final String FAIL_QUERY_COUPON = "Fail to query Coupon";
    
    public static final String FAIL_DO_COUPON = "Fail to do Coupon";
    public static final String FAIL_MAKE_BINDING = "Fail to make binding.";
    public static final String ACCOUNT_HAS_COUPONED = "The account had expanded";
    public static final String FAIL_DO_TASKCOUPONED = "Fail to do task expantion";

    public static final String FAIL_GET_RESPONSE = "Fail to get response.";
    /**
     * Sent by BaiduOAuth when argument checks fail, before any request is queued.
     */
    public static final String PARAM_ERROR = "The incoming parameters error";
}
