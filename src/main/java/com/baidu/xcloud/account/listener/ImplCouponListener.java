/*
 * Wraps an OAuthListener so that a completed login with bind type 103 starts a registration coupon
 * attempt through RegCouponBySo before the response is handed on, while any other bind type is
 * forwarded at once. The coupon work runs on a new thread when MiscUtils.isInUi() reports true.
 * Its outcome comes back through a callback wrapped in GuardICouponRltListener, which sets the
 * couponed flag and forwards the response. Exceptions, cancels and state changes pass straight
 * through.
 */
package com.baidu.xcloud.account.listener;

import android.content.Context;

import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.ICouponRltListener;
import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.common.MiscUtils;
import com.baidu.xcloud.account.coupon.ICoupon;
import com.baidu.xcloud.account.coupon.RegCouponBySo;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class ImplCouponListener implements OAuthListener {
    private final OAuthListener mListener;
    private Context mContext;
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(ImplCouponListener.class.getSimpleName());

    public ImplCouponListener(Context context, OAuthListener listener) {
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
        // Only bind type 103 goes on to the coupon step. For example, a response with bind type
        // 102 is logged and forwarded unchanged, with its couponed flag left as it was.
        if (response.getBindType() != 103) {
            mLogger.v("bind type : " + response.getBindType());
            if (mListener != null) {
                mListener.onComplete(response);
            }
            return;
        }
        // When this runs on a worker thread, the callbacks below also reach mListener from that
        // thread.
        if(MiscUtils.isInUi()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startCoupon(response);
                }
            }).start();
        } else {
            startCoupon(response);
        }
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    private void startCoupon(final BaiduOAuthResponse response) {
        ICouponRltListener cpnListener = new ICouponRltListener() {
            @Override
            public void onCouponResult(boolean isSuccess) {
                if (mListener != null) {
                    // The flag is set only on this path. The exception path below forwards the
                    // response without setting it, so the flag keeps whatever value it already
                    // had.
                    response.setIsCouponed(isSuccess);
                    mLogger.v("coupon result : " + isSuccess);
                    mListener.onComplete(response);
                }
            }

            @Override
            public void onException(String msg) {
                if (mListener != null) {
                    mLogger.v("coupon msg : " + msg);
                    // The response is delivered first, then the raw coupon message; unlike the
                    // task variant, the message is not mapped to an ErrorMsg constant.
                    mListener.onComplete(response);
                    mListener.onException(msg);
                }
            }
        };
        // Wrapping in GuardICouponRltListener means an exception thrown inside these callbacks is
        // logged instead of propagating to whatever invokes them.
        ICouponRltListener listener = new GuardICouponRltListener(cpnListener);
        ICoupon coupon = new RegCouponBySo(mContext, response.getAccessToken());
        coupon.doExpantion(listener);
    }

    @Override
    public void onStateChanged(int state) {
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }

}
