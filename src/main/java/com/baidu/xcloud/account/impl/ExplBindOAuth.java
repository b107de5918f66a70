/*
 * Sets up an explicit sign-in for a user already bound to a third token. The request is an
 * `ExplBindType` built from the API key, the third token and the permissions. It runs through
 * `AuthViaView` on the main thread and reports back through a `GetUserInfoListener` that wraps a
 * `ConvertResListener` around the caller's listener.
 */
package com.baidu.xcloud.account.impl;

import android.content.Context;

import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.impl.listener.ConvertResListener;
import com.baidu.xcloud.account.impl.listener.GetUserInfoListener;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.model.ThirdInfo;
import com.baidu.xcloud.account.impl.style.AuthViaView;
import com.baidu.xcloud.account.impl.style.IAuthStyle;
import com.baidu.xcloud.account.impl.type.ExplBindType;
import com.baidu.xcloud.account.impl.type.IAuthType;

import java.util.List;

class ExplBindOAuth extends AbsOAuthBase {

    // 已绑定用户，显式登录
    ExplBindOAuth(
            Context context,
            ThirdInfo thirdInfo,
            List<String> permsList,
            OAuthListener oauthListener,
            CancelManager cancelManager) {
        // Takes `apiKey` and `thirdToken` from `thirdInfo`; the third token later becomes the
        // cancel key.
        super(context, thirdInfo, cancelManager);
        this.permsList = permsList;
        this.oauthListener = oauthListener;
    }

    @Override
    IAuthType createType() {
        // The type exposes this `thirdToken`, so cancellation is tracked under that token rather
        // than the generic key.
        return new ExplBindType(this.apiKey, this.thirdToken, permsList);
    }

    @Override
    IAuthStyle createStyle() {
        return new AuthViaView();
    }

    @Override
    IAuthListener createListener() {
        // The caller's listener sits innermost; `startAuth` and its cancel path report to the
        // outer `GetUserInfoListener`.
        ConvertResListener allResListener = new ConvertResListener(this.oauthListener);
        return new GetUserInfoListener(allResListener);
    }

    @Override
    boolean runInUi() {
        // Routes `start()` through the main-thread handler, so `AuthViaView` is started on the
        // main thread.
        return true;
    }

}
