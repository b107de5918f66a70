/*
 * Adapts the internal Bundle-based IAuthListener callbacks to the public OAuthListener. Each
 * callback is forwarded unchanged when a listener was given. onComplete first copies known Bundle
 * keys into a BaiduOAuthResponse. The keys it reads are the ones written by
 * GetAccessTokenListener, GetUserInfoListener and AuthInBack.
 */
package com.baidu.xcloud.account.impl.listener;

import android.os.Bundle;

import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class ConvertResListener implements IAuthListener {

    /**
     * Null is allowed, and every callback then does nothing.
     */
    private OAuthListener oauthListener;
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(ConvertResListener.class.getSimpleName());

    public ConvertResListener(OAuthListener oAuthListener) {
        this.oauthListener = oAuthListener;
    }

    @Override
    public void onException(String msg) {
        if (oauthListener != null) {
            oauthListener.onException(msg);
        }
    }

    @Override
    public void onComplete(Bundle values) {
        if (oauthListener != null) {
            if (values != null) {
                BaiduOAuthResponse response = new BaiduOAuthResponse();
                response.setAccessToken(values.getString("access_token"));
                response.setExpiresIn(values.getString("expires_in"));
                response.setUserId(values.getString("userid"));
                response.setUserName(values.getString("username"));
                // Bundle.getInt returns 0 when "bindtype_code" is absent, for example when the
                // bind-type lookup in GetUserInfoListener failed.
                response.setBindType(values.getInt("bindtype_code"));
                response.setRefreshToken(values.getString("refresh_token"));

                oauthListener.onComplete(response);
            } else {
                mLogger.e("fail to convert data from bundle to oauth response.");
                // A null Bundle still completes the listener, with a null response rather than an
                // exception.
                oauthListener.onComplete(null);
            }
        }
    }

    @Override
    public void onCancel() {
        if (oauthListener != null) {
            oauthListener.onCancel();
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (oauthListener != null) {
            oauthListener.onStateChanged(state);
        }
    }
}
