/*
 * Wraps an OAuthListener so that a completed login with bind type 102 starts a task coupon attempt
 * before the response is handed on, while other bind types are forwarded at once. doTaskCoupon
 * first signals BaiduOAuth.STATE_START_COUPON, then calls TaskCouponBySo with the access token.
 * Its callback either records the coupon result on the response, or forwards the response followed
 * by a mapped error. The work moves to a new thread when MiscUtils.isInUi() reports true, and
 * cancels, exceptions and state changes pass straight through.
 */
package com.baidu.xcloud.account.listener;

import android.content.Context;

import com.baidu.xcloud.account.BaiduOAuth;
import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.ICouponRltListener;
import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.common.MiscUtils;
import com.baidu.xcloud.account.coupon.ICoupon;
import com.baidu.xcloud.account.coupon.TaskCouponBySo;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class TaskCouponListener implements OAuthListener {
    private final OAuthListener mListener;
    private Context mContext;
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(TaskCouponListener.class.getSimpleName());

    public TaskCouponListener(Context context, OAuthListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public void onException(String msg) {
        if (mListener != null) {
            mListener.onException(msg);
        }
    }

    @Override
    public void onComplete(final BaiduOAuthResponse response) {
        // For example, bind type 103 is logged and passed on unchanged, so neither a coupon
        // attempt nor a STATE_START_COUPON notice happens.
        if (response.getBindType() != 102) {
            mLogger.v("bind type : " + response.getBindType());
            if (mListener != null) {
                mListener.onComplete(response);
            }
            return;
        }
        // Callbacks, including the start-coupon state change, then reach mListener from the worker
        // thread.
        if(MiscUtils.isInUi()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doTaskCoupon(response);
                }
            }).start();
        } else {
            doTaskCoupon(response);
        }
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    private void doTaskCoupon(final BaiduOAuthResponse response) {
        if (mListener != null) {
            // Sent before the coupon object is built, so the listener sees the start state before
            // any onComplete from the callbacks below.
            mListener.onStateChanged(BaiduOAuth.STATE_START_COUPON);
        }
        ICoupon coupon = new TaskCouponBySo(mContext, response.getAccessToken());
        // Preset to false so that the exception path hands on a response marked as not couponed.
        response.setIsCouponed(false);
        ICouponRltListener rltListener = new ICouponRltListener() {
            @Override
            public void onException(String msg) {
                if (mListener != null) {
                    mLogger.v("coupon msg : " + msg);
                    mListener.onComplete(response);
                    // Messages containing 36014, 36002 or 36003 anywhere become
                    // ACCOUNT_HAS_COUPONED, and every other message becomes FAIL_DO_TASKCOUPONED.
                    // The original text reaches only the log.
                    if (msg.contains("36014") || msg.contains("36002") || msg.contains("36003")) {
                        mListener.onException(ErrorMsg.ACCOUNT_HAS_COUPONED);
                    } else {
                        mListener.onException(ErrorMsg.FAIL_DO_TASKCOUPONED);
                    }
                }
            }

            @Override
            public void onCouponResult(boolean isSuccess) {
                if (mListener != null) {
                    // On this path the flag holds the reported outcome, replacing the false preset
                    // above.
                    response.setIsCouponed(isSuccess);
                    mLogger.v("coupon result : " + isSuccess);
                    mListener.onComplete(response);
                }
            }
        };
        coupon.doExpantion(rltListener);
    }

    @Override
    public void onStateChanged(int state) {
        // State changes from the wrapped OAuth flow pass through beside the STATE_START_COUPON
        // notice that doTaskCoupon sends itself.
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }

}
