/*
 * Sets up an implicit bind that runs in the background. An `ImplBindType` is built from the API
 * key, secret key, third token and device id, and is carried out by `AuthInBack` off the UI
 * thread. Results pass through a `GetUserInfoListener` wrapping a `ConvertResListener` around the
 * caller's listener.
 */
package com.baidu.xcloud.account.impl;

import android.content.Context;

import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.impl.listener.ConvertResListener;
import com.baidu.xcloud.account.impl.listener.GetUserInfoListener;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.model.ThirdInfo;
import com.baidu.xcloud.account.impl.style.AuthInBack;
import com.baidu.xcloud.account.impl.style.IAuthStyle;
import com.baidu.xcloud.account.impl.type.IAuthType;
import com.baidu.xcloud.account.impl.type.ImplBindType;

class ImplBindOAuth extends AbsOAuthBase {

	ImplBindOAuth(Context context, ThirdInfo thirdInfo, String devId, OAuthListener oauthListener,
			CancelManager cancelManager) {
		// Unlike the view-based flows, this type also uses the `secretKey` copied from
		// `thirdInfo`.
		super(context, thirdInfo, cancelManager);
		this.devId = devId;
		this.oauthListener = oauthListener;
	}

	@Override
	IAuthType createType() {
		// `devId` is only set by this constructor.
		return new ImplBindType(apiKey, secretKey, thirdToken, devId);
	}

	@Override
	IAuthStyle createStyle() {
		return new AuthInBack();
	}

	@Override
	public IAuthListener createListener() {
		ConvertResListener allResListener = new ConvertResListener(oauthListener);
        return new GetUserInfoListener(allResListener);
	}

	@Override
	boolean runInUi() {
	    // False means `start()` runs the flow on the caller's thread when that thread is not the
	    // UI thread, and spawns a new thread when it is.
	    return false;
	}

}
