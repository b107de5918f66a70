/*
 * Holds the constant names and values for request parameters, response fragments and endpoints.
 * Endpoints are stored as a domain plus a path so that ConfigUtil can replace the domain from its
 * XML file and append the path. Response strings are either fragments of a redirect URL or pieces
 * of raw JSON text. The coupon query URL is the only endpoint stored as one full string.
 */
package com.baidu.xcloud.account.common;

public class UrlConstant {

	// 公共字段
	public static final String KEY_CLIENTID = "client_id";
	public static final String KEY_CLIENTSIGN = "client_sign";
	public static final String KEY_CLIENTSECRET = "client_secret";
	public static final String KEY_REDIRECTURI = "redirect_uri";
	public static final String KEY_DISPLAY = "display";
	public static final String KEY_RESTYPE = "response_type";
	public static final String KEY_ACCESSTOKEN = "access_token";
	public static final String KEY_ACCESSTOKENNEW = "access_token_new";
	public static final String KEY_THIRDTOKEN = "third_access_token";
	public static final String KEY_REFRESHTOKEN= "refresh_token";
	public static final String KEY_SCOPE = "scope";
	public static final String KEY_MANUFACTURE = "manu";
	public static final String KEY_QUOTA = "quota";
	public static final String KEY_MEDIATYPE = "media_type";
	public static final String KEY_MEDIATOKEN = "media_access_token";
	public static final String KEY_LOGINSUCC = "login_success";
	public static final String KEY_EXPIREIN = "expires_in";
	public static final String KEY_METHOD = "method";
	public static final String KEY_BINDTYPE = "is_implicit";
	public static final String KEY_BINDTYPE_FORAPPID = "is_bound";
	public static final String KEY_REQUESTID = "request_id";
	public static final String KEY_ERRCODE = "error_code";
	public static final String KEY_ERRMSG = "error_msg";
	public static final String KEY_ERR = "error";
	public static final String KEY_ERRDESC = "error_description";
	public static final String KEY_USERID = "userid";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_FORMAT = "format";
	public static final String KEY_RESULT = "result";
	public static final String KEY_SHOWPASSREG = "show_passport_reg";
	public static final String KEY_FROM = "from";
	public static final String KEY_GRANTTYPE = "grant_type";
	public static final String KEY_DEVID = "devid";
	public static final String KEY_BDISEXPL = "bd_is_explicit";
	public static final String KEY_SUCC = "succ";
	public static final String KEY_BINDTYPE_CODE = "bindtype_code";
	
	/**
	 * Coupon request and response names. KEY_COUPON_QUOTA has the same value as KEY_QUOTA, so both
	 * name one parameter.
	 */
	public static final String KEY_COUPON_TYPE = "type";
	public static final String KEY_COUPON_IMEI = "imei";
	public static final String KEY_COUPON_SN = "sn";
	public static final String KEY_COUPON_ENC = "enc";
	public static final String KEY_COUPON_MODEL = "model";
	public static final String KEY_COUPON_CHECK = "check";
	public static final String KEY_COUPON_CHECKRLT = "check_result";
	public static final String KEY_COUPON_SUCCESS = "realsucceed";
	public static final String KEY_COUPON_QUOTA = "quota";
	public static final String KEY_COUPON_FREE = "free";
	public static final String KEY_COUPON_EXTEND = "extend";
	public static final String KEY_COUPON_USED= "used";

	// 公共值域
	public static final String VAL_DISPALY_MOBILE = "mobile";
	public static final String VAL_DISPALY_PC = "pc";
	public static final String VAL_RESTYPE_TOKEN = "token";
	public static final String VAL_REDIRECTURI_OOB = "oob";
	public static final String VAL_PERMISSION_BASIC = "basic";
	public static final String VAL_FORMAT_JSON = "json";
	/**
	 * Flag values are sent as the text "1", not as a boolean.
	 */
	public static final String VAL_SHOWPASSREG_SHOW = "1";
	public static final String VAL_FROM_XCLOUD = "xcloud";
	public static final String VAL_GRANTTYPE_CREDENTIAL = "client_credentials";//oauth2.0协议固定值
	public static final String VAL_BDISEXPL = "1";
	/**
	 * Spaces are written as '+', as in a form-encoded URL. After URLDecoder.decode, as used in
	 * UrlUtils, they become real spaces, so decoded text will not equal this constant.
	 */
	public static final String VAL_ERROR_INVALIDTHIRDINFO = "invalid+third+user+info";
	public static final String VAL_BINDSUCC = "1";
	public static final String VAL_BIND= "bind";
	public static final String VAL_REBIND="rebind";
	public static final String VAL_ADD="add";

	// 一般授权的相关字段
	public static final String GENERICAUTH_DOMAIN = "https://openapi.baidu.com";
	public static final String GENERICAUTH_URI = "/oauth/2.0/authorize";
	public static final String GENERICAUTH_SUCCESS_URL = "login_success";
	public static final String GENERICAUTH_FAIL_URL = "oob#error=";

	// 显式绑定的相关字段
	public static final String EXPLBIND_DOMAIN = "https://openapi.baidu.com";
	/**
	 * Same path as NEWEXPLBIND_URI and, apart from the trailing '?', CHECK_BINDRLT_URI. Only their
	 * domain keys in ConfigUtil tell them apart.
	 */
	public static final String EXPLBIND_URI = "/xcloud/1.0/authorize";
	public static final String EXPLBIND_SUCCESS_URL = "login_success";
	public static final String EXPLBIND_FAIL_URL = "oob#error=";
	// 隐式绑定的相关字段
	public static final String IMPLBIND_DOMAIN = "https://openapi.baidu.com";
	public static final String IMPLBIND_URI = "/xcloud/1.0/token";
	public static final String IMPLBIND_SUCCESS_URL = "access_token";
	public static final String IMPLBIND_FAIL_URL = "error";

	// 非空白显式绑定的相关字段
	public static final String NEWEXPLBIND_DOMAIN = "https://openapi.baidu.com";
	public static final String NEWEXPLBIND_URI = "/xcloud/1.0/authorize";
	public static final String NEWEXPLBIND_FAIL_URL = "oob#error=";
	public static final String NEWEXPLBIND_SUCCESS_URL = "login_success";
	/**
	 * Also '+'-encoded for spaces, like VAL_ERROR_INVALIDTHIRDINFO.
	 */
	public static final String NEWEXPLBIND_USERHASBOUND_URL = "the+baidu+user+has+bound";

	// 跳转到归一化页面的相关字段
	public static final String NORMALIZE_PAGE_DOMAIN = "https://normalize.xcloud.baidu.com";
	/**
	 * Everything after '#' is the fragment, so parameters added after the trailing '?' end up
	 * inside the fragment, not in the URL query.
	 */
	public static final String NORMALIZE_PAGE_URI = "/index.html#mobile/addnumber?";
	public static final String NORMALIZE_PAGE_FAIL_URL = "oob#error=";
	public static final String NORMALIZE_PAGE_SUCCESS_URL = "baidumingbangokjumptopcs";

	// 归一化api的相关字段
	public static final String NORMALIZE_API_DOMAIN = "https://pcs.baidu.com";
	public static final String NORMALIZE_API_URI = "/rest/2.0/xcloud/account/normalize";
	/**
	 * The escaped quotes make these match raw JSON text such as "result":"ok" in a response body,
	 * not a URL.
	 */
	public static final String NORMALIZE_API_FAIL_URL = "\"result\":\"ok\"";
	public static final String NORMALIZE_API_SUCCESS_URL = "error_code";

	public static final String EXPLBINDAPPID_DOMAIN = "https://pcs.baidu.com";
	public static final String EXPLBINDAPPID_URI = "/rest/2.0/services/account/bind";
	/**
	 * Matches the JSON text "succ":1 with a numeric 1. A quoted "1" in the body would not contain
	 * this substring.
	 */
	public static final String EXPLBINDAPPID_SUCCESS_URL = "\"succ\":1";
	public static final String EXPLBINDAPPID_FAIL_URL = "error_code";
	
	// expire token api
	public static final String EXPIRETOKEN_DOMAIN = "https://openapi.baidu.com";
	public static final String EXPIRETOKEN_URI = "/rest/2.0/passport/auth/expireSession";

	// 授权结果查询接口的相关字段
	public static final String CHECK_BINDRLT_DOMAIN = "https://openapi.baidu.com";
	/**
	 * Ends in '?', so a caller can append query parameters directly after ConfigUtil's
	 * concatenation.
	 */
	public static final String CHECK_BINDRLT_URI = "/xcloud/1.0/authorize?";

	// 绑定类型查询的相关字段
	public static final String CHECK_BINDTYPE_DOMAIN = "https://pcs.baidu.com";
	public static final String CHECK_BINDTYPE_URI = "/rest/2.0/services/account/check";
	
	// 用户信息查询接口相关字段
	public static final String QUERY_USERINFO_DOMAIN = "https://openapi.baidu.com";
	public static final String QUERY_USERINFO_URI = "/rest/2.0/passport/users/getinfo";

	// 查询免单的api的相关字段
	public static final String QUERY_COUPON_BYSERVER_URL = "https://pcs.baidu.com/rest/2.0/pcs/coupon";
}
