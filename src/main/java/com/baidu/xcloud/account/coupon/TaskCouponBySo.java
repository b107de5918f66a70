/*
 * Runs a task-based expansion through Coupon.TaskExpansionForToken with the execute mode constant
 * and the stored access token. Any reply without error_code counts as success. Unlike the other
 * ICoupon classes, the raw server error code goes to the listener and no registered mark is
 * written.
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

public class TaskCouponBySo implements ICoupon {

    private IAccountLogger mLogger = AccountLoggerFactory
            .getLogger(TaskCouponBySo.class.getSimpleName());
    private Context mContext = null;

    private String mAccessToken = null;

    public TaskCouponBySo(Context context, String accessToken) {
        this.mContext = context;
        this.mAccessToken = accessToken;
    }

    @Override
    public void queryExpantion(ICouponQueryListener listener) {
    }

    @Override
    public void doExpantion(ICouponRltListener listener) {
        // No device id or registered-mark check happens before the call.
        String jsonRes = Coupon.TaskExpansionForToken(mContext, mAccessToken, Coupon.COUPON_TASK_BYSO_EXE);
        try {
            JSONObject json = new JSONObject(jsonRes);
            if (json.has("error_code")) {
                String errorCode = json.getString("error_code");
                String errorMsg = null;
                if (json.has("error_msg")) {
                    errorMsg = json.getString("error_msg");
                }
                mLogger.e("task coupon errorcode=" + errorCode + ", errormsg="
                        + errorMsg);
                // The server's own code string is passed on, not an ErrorMsg constant.
                listener.onException(errorCode);
            } else {
                // Absent fields stay 0, so the log shows 0 for each missing key.
                long quota = 0;
                long free = 0;
                long extend = 0;
                long used = 0;
                if (json.has("quota")) {
                    quota = json.getLong("quota");
                }
                if (json.has("free")) {
                    free = json.getLong("free");
                }
                if (json.has("extend")) {
                    extend = json.getLong("extend");
                }
                if (json.has("used")) {
                    used = json.getLong("used");
                }
                // The quota figures are only logged and never reach the listener.
                mLogger.v("task coupon. quota=" + quota + ", free="
                        + free + ", extend=" + extend
                        + ", used=" + used);
                // Success needs no quota fields; a reply of "{}" reports true.
                listener.onCouponResult(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not a JSON object is reported as UNPARSED_JSON.
            listener.onException(ErrorMsg.UNPARSED_JSON);
            return;
        }
    }

}
