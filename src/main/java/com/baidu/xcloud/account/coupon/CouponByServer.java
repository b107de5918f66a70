/*
 * Asks a coupon server whether this device may still get an expansion, and then requests it,
 * reporting each outcome through the listener. Both methods take the device id from CouponUtils
 * and an enc digest of the API key, device id and phone model. They send these with the access
 * token through CouponByServerNetTask, then parse the JSON reply: error_code means failure,
 * otherwise check_result or realsucceed equal to 1 means yes. A successful expansion writes the
 * registered mark that queryExpantion checks first, so a marked device is answered "not available"
 * without any request.
 */
package com.baidu.xcloud.account.coupon;

import android.content.Context;

import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.ICouponQueryListener;
import com.baidu.xcloud.account.ICouponRltListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;
import com.baidu.xcloud.account.net.CouponByServerNetTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * coupon expansion through the coupon server.
 * 
 */
class CouponByServer implements ICoupon {

    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(CouponByServer.class.getSimpleName());
    private Context mContext = null;

    private String mAccessToken = null;
    private String mApiKey = null;
    
    /**
     * Nothing is validated here; the access token goes out with every request, while the API key
     * is used only inside the enc digest.
     */
    CouponByServer(Context context, String apiKey, String accessToken) {
        this.mContext = context;
        this.mAccessToken = accessToken;
        this.mApiKey = apiKey;
    }

    @Override
    public void queryExpantion(ICouponQueryListener listener) {
        // check duoauth register exists
        if (CouponUtils.hasRegistered(mContext)) {
            // A mark in either preferences or the external storage file is enough, and no network
            // call is made.
            listener.onCouponAvaliable(false);
            return;
        }

        String jsonRes = null;
        String sn = CouponUtils.getDeviceId(mContext);
        // getDeviceId can yield null on devices without telephony; no request is sent then.
        if (sn == null) {
            mLogger.e("invalid serial number."); 
            listener.onException(ErrorMsg.INVALID_COUPON_PARAM);
            return;
        }

        try {
            // enc reads the device id again and is recomputed on every call.
            String enc = CouponUtils.getEnc(mApiKey, mContext);
            jsonRes = new CouponByServerNetTask(mAccessToken, sn, enc).queryExpantion();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onException(ErrorMsg.FAIL_QUERY_COUPON);
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonRes);
            // The error_code value is only logged; the listener always gets the generic
            // FAIL_QUERY_COUPON.
            if (json.has("error_code")) {
                String errorCode = json.getString("error_code");
                mLogger.v("query expantion error : " + errorCode); 
                listener.onException(ErrorMsg.FAIL_QUERY_COUPON);
            }else{
                // A reply with neither error_code nor check_result produces no listener callback.
                if (json.has("check_result")) {
                    int check_result = json.getInt("check_result");
                    boolean result = false;
                    // Only 1 counts as available; -1 and any other value, such as 0 or 2, give
                    // false.
                    switch(check_result){
                        case 1:
                            result = true;
                            break;
                        case -1:
                        default:
                            result = false;
                    }
                    listener.onCouponAvaliable(result);
                    mLogger.v("query coupon result: can" + (result?"" : " not") + "expantion."); 
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object, for example an empty string, ends here.
            listener.onException(ErrorMsg.UNPARSED_JSON);
            return;
        }
    }

    /**
     * do the expansion and parse the coupon server result.
     * 
     * @param listener receives the coupon result.
     */
    @Override
    public void doExpantion(ICouponRltListener listener) {
        String jsonRes = null;
        // Unlike queryExpantion, there is no registered-mark check, so the request goes out even
        // on a device already marked.
        String sn = CouponUtils.getDeviceId(mContext);
        if (sn == null) {
            listener.onException(ErrorMsg.INVALID_COUPON_PARAM);
            return;
        }
        try {
            String enc = CouponUtils.getEnc(mApiKey, mContext);
            jsonRes = new CouponByServerNetTask(mAccessToken, sn, enc).doExpantion();                        
        } catch (IOException e) {
            e.printStackTrace();
            listener.onException(ErrorMsg.FAIL_DO_COUPON);
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonRes);
            // error_msg is optional and is logged as null when absent; either way the listener
            // sees FAIL_DO_COUPON.
            if (json.has("error_code")) {
                String errorCode = json.getString("error_code");
                String errorMsg = null;
                if (json.has("error_msg")) {
                    errorMsg = json.getString("error_msg");
                }
                mLogger.v("do expantion errorcode=" + errorCode + ", errormsg="
                        + errorMsg);
                listener.onException(ErrorMsg.FAIL_DO_COUPON);
            } else {
                if (json.has("realsucceed")) { 
                    int ret = json.getInt("realsucceed");
                    boolean result = false;
                    switch(ret){
                        case 1:
                            result = true;
                            // Both marks are written before onCouponResult, so a listener that
                            // queries right away already sees the device as registered.
                            CouponUtils.writeRegisterToPreference(mContext);
                            CouponUtils.writeRegisterToSDCard();
                            break;
                        default:
                            result = false;
                    }
                    listener.onCouponResult(result);
                    mLogger.v("do expantion result:" + (result? " success." : "fail.")); 
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onException(ErrorMsg.UNPARSED_JSON);
        }
    }
}
