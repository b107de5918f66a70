/*
 * Enriches a Bundle that already holds "access_token" with user details. It queries user id and
 * name with QueryUserInfoNetTask and the bind type with CheckBindTypeNetTask, writes them into the
 * same Bundle, then completes the wrapped listener. A missing Bundle or empty token ends in
 * onException before any network call. The two lookups are independent and best-effort, so the
 * listener completes even if either fails.
 */
package com.baidu.xcloud.account.impl.listener;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.common.MiscUtils;
import com.baidu.xcloud.account.impl.model.ThirdBindType;
import com.baidu.xcloud.account.impl.model.UserInfo;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;
import com.baidu.xcloud.account.net.CheckBindTypeNetTask;
import com.baidu.xcloud.account.net.QueryUserInfoNetTask;

import java.io.IOException;

public class GetUserInfoListener implements IAuthListener {

    private IAuthListener listener;
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(GetUserInfoListener.class.getSimpleName());

    public GetUserInfoListener(IAuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onException(String msg) {
        if (listener != null) {
            listener.onException(msg);
        }
    }

    @Override
    public void onComplete(final Bundle values) {
        if (listener != null) {
            // With no Bundle there is no token to query with, so this is reported as a failure
            // rather than passed on.
            if (values == null) {
                mLogger.e("bundle is null");
                listener.onException(ErrorMsg.FAIL_GET_RESPONSE);
            } else {
                final String accessToken = values.getString("access_token");
                // TextUtils.isEmpty treats both null and "" as missing.
                if(TextUtils.isEmpty(accessToken)) {
                    mLogger.e("can not get user info, access token is null");
                    listener.onException(ErrorMsg.FAIL_GET_RESPONSE);
                } else {
                    // As in GetAccessTokenListener, the blocking queries leave the UI thread, and
                    // the listener is then called on the worker thread.
                    if(MiscUtils.isInUi()) {
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                getUserInfo(accessToken, values);
                            }
                        }).start();
                    } else {
                        getUserInfo(accessToken, values);
                    }
                }
            }
        }
    }

    /**
     * The Bundle passed in is changed in place and handed on; keys that were not fetched are
     * simply left absent.
     */
    private void getUserInfo(String accessToken, Bundle values) {
        UserInfo userInfo = null;
        try {
            QueryUserInfoNetTask netTask = new QueryUserInfoNetTask(accessToken);
            userInfo = netTask.execute();
            if (userInfo != null) {
                values.putString("userid", userInfo.getUserId());
                values.putString("username", userInfo.getUserName());
            }
        } catch (IOException e) {
            // Only logged, so the bind-type lookup below still runs.
            mLogger.e("fail to query userinfo. " + e.getMessage());
        }
        try {
            CheckBindTypeNetTask bindTypeNetTask = new CheckBindTypeNetTask(accessToken);
            ThirdBindType thirdBind = bindTypeNetTask.execute();
            if (thirdBind != null) {
                values.putInt("bindtype_code", thirdBind.getBindType());
            }
        } catch (IOException e) {
            mLogger.e("fail to get bind type. " + e.getMessage());
        }

        // Reached whether or not the lookups succeeded; if both throw IOException, the listener
        // gets the Bundle with only its original keys.
        listener.onComplete(values);
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
