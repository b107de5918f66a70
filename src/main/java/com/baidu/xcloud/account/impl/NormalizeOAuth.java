/*
 * Sets up a standard login for an already bound user, based on an existing access token and a manu
 * value. The `NormalizeType` request runs through `AuthViaView` on the main thread. Its listener
 * chain has an extra outer `GetAccessTokenListener`, built with the API key and third token,
 * around `GetUserInfoListener` and `ConvertResListener`.
 */
package com.baidu.xcloud.account.impl;

import android.content.Context;

import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.impl.listener.ConvertResListener;
import com.baidu.xcloud.account.impl.listener.GetAccessTokenListener;
import com.baidu.xcloud.account.impl.listener.GetUserInfoListener;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.model.ThirdInfo;
import com.baidu.xcloud.account.impl.style.AuthViaView;
import com.baidu.xcloud.account.impl.style.IAuthStyle;
import com.baidu.xcloud.account.impl.type.IAuthType;
import com.baidu.xcloud.account.impl.type.NormalizeType;

class NormalizeOAuth extends AbsOAuthBase {

    // 已绑定用户，标准登录
    NormalizeOAuth(
            Context context,
            ThirdInfo thirdInfo,
            String accessToken,
            String manu,
            OAuthListener oauthListener,
            CancelManager cancelManager) {
        // The credentials come from `thirdInfo`, while `accessToken` and `manu` are passed in
        // separately.
        super(context, thirdInfo, cancelManager);
        this.accessToken = accessToken;
        this.manu = manu;
        this.oauthListener = oauthListener;
    }

    @Override
    IAuthType createType() {
        // Uses five values, more than the other types; `thirdToken` also becomes the cancel key.
        return new NormalizeType(this.apiKey, this.appId, this.accessToken, this.thirdToken,
                this.manu);
    }

    @Override
    IAuthStyle createStyle() {
        return new AuthViaView();
    }

    @Override
    IAuthListener createListener() {
        ConvertResListener allResListener = new ConvertResListener(this.oauthListener);
        IAuthListener getUserInfoListener = new GetUserInfoListener(allResListener);
        // This outer listener is the one `startAuth` hands to the style or notifies with
        // `onCancel`; it receives `apiKey` and `thirdToken` directly, along with the inner chain.
        return new GetAccessTokenListener(this.apiKey,
                this.thirdToken, getUserInfoListener);
    }

    @Override
    boolean runInUi() {
        // Forces the main-thread path in `start()`.
        return true;
    }

}
