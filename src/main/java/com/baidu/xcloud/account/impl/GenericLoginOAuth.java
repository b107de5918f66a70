/*
 * Sets up a generic login that starts from just an API key and a permission list, with no
 * third-party data. The flow runs through `AuthViaView` on the main thread and reports through a
 * `GetUserInfoListener` wrapping a `ConvertResListener` around the caller's listener.
 */
package com.baidu.xcloud.account.impl;

import android.content.Context;

import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.impl.listener.ConvertResListener;
import com.baidu.xcloud.account.impl.listener.GetUserInfoListener;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.style.AuthViaView;
import com.baidu.xcloud.account.impl.style.IAuthStyle;
import com.baidu.xcloud.account.impl.type.GenericLoginType;
import com.baidu.xcloud.account.impl.type.IAuthType;

import java.util.List;

class GenericLoginOAuth extends AbsOAuthBase {

    GenericLoginOAuth(
            Context context,
            String apiKey,
            List<String> permsList,
            OAuthListener oauthListener,
            CancelManager cancelManager) {
        // No `ThirdInfo` is given, so `thirdToken` stays null here.
        super(context, cancelManager);
        this.apiKey = apiKey;
        this.permsList = permsList;
        this.oauthListener = oauthListener;
    }

    @Override
    IAuthType createType() {
        // This type gets no third token, and its cancel check falls back to
        // `CancelManager.GENERIC_CANCEL_FLAG_KEY`.
        return new GenericLoginType(this.apiKey, permsList);
    }

    @Override
    IAuthStyle createStyle() {
        return new AuthViaView();
    }

    @Override
    IAuthListener createListener() {
        // The outer `GetUserInfoListener` is the one that receives `onCancel` or the style's
        // results.
        ConvertResListener allResListener = new ConvertResListener(this.oauthListener);
        return new GetUserInfoListener(allResListener);
    }

    @Override
    boolean runInUi() {
        // Forces the main-thread path in `start()`.
        return true;
    }

}
