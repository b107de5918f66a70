/*
 * Wraps an OAuthListener so that a completed OAuth login starts a task coupon attempt before the
 * result is passed on. onComplete moves the work to a new thread when MiscUtils.isInUi() reports
 * true. doTaskCoupon then builds a TaskCouponBySo from the access token and reports through a
 * callback that forwards the same response object to the wrapped listener. Exceptions, cancels and
 * state changes pass straight through, and every forward is skipped when the wrapped listener is
 * null.
 */
package com.baidu.xcloud.account.listener;

import android.content.Context;

import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.ICouponRltListener;
import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.common.MiscUtils;
import com.baidu.xcloud.account.coupon.ICoupon;
import com.baidu.xcloud.account.coupon.TaskCouponBySo;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class GenCouponListener implements OAuthListener {
    private final OAuthListener mListener;
    private Context mContext;
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(TaskCouponListener.class.getSimpleName());

    public GenCouponListener(Context context, OAuthListener listener) {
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
        // With no listener nothing could receive the outcome, so no coupon request is started at
        // all.
        if (mListener == null) {
            return;
        }
        // Starting a thread here keeps the coupon work off the UI thread, and callbacks to
        // mListener then arrive on that worker thread.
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
        ICoupon coupon = new TaskCouponBySo(mContext, response.getAccessToken());
        // Preset to false so that the exception path below hands on a response marked as not
        // couponed.
        response.setIsCouponed(false);
        ICouponRltListener rltListener = new ICouponRltListener() {
            @Override
            public void onException(String msg) {
                if (mListener != null) {
                    mLogger.v("coupon msg : " + msg);
                    // The response goes out first and the error second, so the listener sees
                    // onComplete followed by onException. Messages containing any of the three
                    // listed codes become ACCOUNT_HAS_COUPONED and all others become
                    // FAIL_DO_TASKCOUPONED.
                    mListener.onComplete(response);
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
                    // The couponed flag is overwritten with the reported outcome before the
                    // response is forwarded.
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
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }
}
