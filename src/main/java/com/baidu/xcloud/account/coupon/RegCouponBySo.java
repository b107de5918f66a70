/*
 * Follows the same query and expand contract as CouponByServer, but gets its JSON from
 * Coupon.registerForToken, called with the context, the access token and a mode constant that
 * chooses query or execute. No device id, enc or registered-mark check is done before the call.
 * Replies are read through the same error_code, check_result and realsucceed keys, and a
 * successful execute writes the same two registered marks through CouponUtils. doExpantion also
 * detects a plain-text "Already coupon" reply before it tries to parse JSON.
 */
package com.baidu.xcloud.account.coupon;

import android.content.Context;

import com.baidu.coupon.Coupon;
import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.ICouponQueryListener;
import com.baidu.xcloud.account.ICouponRltListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegCouponBySo implements ICoupon {

    private IAccountLogger mLogger = AccountLoggerFactory
            .getLogger(RegCouponBySo.class.getSimpleName());
    private Context mContext = null;

    private String mAccessToken = null;

    public RegCouponBySo(Context context, String accessToken) {
        this.mContext = context;
        this.mAccessToken = accessToken;
    }

    @Override
    public void queryExpantion(ICouponQueryListener listener) {
        // The query mode constant selects the availability check rather than the expansion itself.
        String jsonRes = Coupon.registerForToken(mContext, mAccessToken, Coupon.COUPON_REG_BYSO_QUERY);
        // The whole raw reply is logged before it is parsed.
        mLogger.v("query json : " + jsonRes);
        try {
            JSONObject json = new JSONObject(jsonRes);
            if (json.has("error_code")) {
                String errorCode = json.getString("error_code");
                mLogger.v("query coupon error : " + errorCode);
                // The error code is only logged; callers see the generic FAIL_QUERY_COUPON.
                listener.onException(ErrorMsg.FAIL_QUERY_COUPON);
            } else {
                if (json.has("check_result")) {
                    int check_result = json.getInt("check_result");
                    boolean result = false;
                    // Only 1 means available; -1 and any other value give false.
                    switch (check_result) {
                        case 1:
                            result = true;
                            break;
                        case -1:
                        default:
                            result = false;
                    }
                    listener.onCouponAvaliable(result);
                    mLogger.v("query coupon result: can" + (result ? "" : "not ")
                            + "expantion.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onException(ErrorMsg.UNPARSED_JSON);
            return;
        }
    }

    @Override
    public void doExpantion(ICouponRltListener listener) {
        // The execute mode constant asks for the expansion itself.
        String jsonRes = Coupon.registerForToken(mContext, mAccessToken, Coupon.COUPON_REG_BYSO_EXE);
        mLogger.v("doExpantion json : " + jsonRes);
        // The match works anywhere in the raw text, even inside JSON. This path sends two
        // callbacks, a false result and then ACCOUNT_HAS_COUPONED, so listeners must handle both.
        if (jsonRes.contains("Already coupon")) {
            listener.onCouponResult(false);
            listener.onException(ErrorMsg.ACCOUNT_HAS_COUPONED);
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonRes);
            if (json.has("error_code")) {
                String errorCode = json.getString("error_code");
                String errorMsg = null;
                if (json.has("error_msg")) {
                    errorMsg = json.getString("error_msg");
                }
                mLogger.v("register coupon errorcode=" + errorCode + ", errormsg="
                        + errorMsg);
                // Any error_code leads to FAIL_DO_COUPON, and error_msg is used only in the log.
                listener.onException(ErrorMsg.FAIL_DO_COUPON);
            } else {
                if (json.has("realsucceed")) {
                    int ret = json.getInt("realsucceed");
                    boolean result = false;
                    switch (ret) {
                        case 1:
                            result = true;
                            // The marks are written before the callback, matching CouponByServer,
                            // so later queries on that class short-circuit.
                            CouponUtils.writeRegisterToPreference(mContext);
                            CouponUtils.writeRegisterToSDCard();
                            break;
                        default:
                            result = false;
                    }
                    listener.onCouponResult(result);
                    mLogger.v("register coupon result:" + (result ? " success." : "fail."));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the query path, the listener gets a text message that includes the parser's
            // detail instead of the UNPARSED_JSON constant.
            listener.onException("parsing json error. " + e.getMessage());
            return;
        }
    }

}
