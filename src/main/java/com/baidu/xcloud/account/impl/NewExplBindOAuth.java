/*
 * Sets up an explicit sign-in for an already bound user, in the same way as `ExplBindOAuth` except
 * that the app id is also passed to the request type. It runs `NewExplBindType` through
 * `AuthViaView` on the main thread and reports through a `GetUserInfoListener` that wraps a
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
import com.baidu.xcloud.account.impl.type.IAuthType;
import com.baidu.xcloud.account.impl.type.NewExplBindType;

import java.util.List;

class NewExplBindOAuth extends AbsOAuthBase {

    // 已绑定用户，显式登录
    NewExplBindOAuth(
            Context context,
            ThirdInfo thirdInfo,
            List<String> permsList,
            OAuthListener oauthListener,
            CancelManager cancelManager) {
        // Copies `appId`, `apiKey`, `thirdToken` and `secretKey` from `thirdInfo`; the type reads
        // the first three.
        super(context, thirdInfo, cancelManager);
        this.permsList = permsList;
        this.oauthListener = oauthListener;
    }

    @Override
    IAuthType createType() {
        // `thirdToken` is exposed through the type and becomes the cancel-flag key in `startAuth`.
        return new NewExplBindType(this.apiKey, this.appId, this.thirdToken, permsList);
    }

    @Override
    IAuthStyle createStyle() {
        return new AuthViaView();
    }

    @Override
    IAuthListener createListener() {
        // Both wrappers are built fresh on each run, around the same caller listener.
        ConvertResListener allResListener = new ConvertResListener(this.oauthListener);
        return new GetUserInfoListener(allResListener);
    }

    @Override
    boolean runInUi() {
        // Sends `start()` through the main-thread handler.
        return true;
    }

}
