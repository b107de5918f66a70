/*
 * Authorizes through a web view dialog. With an Activity context it builds an OAuthWebViewDlg with
 * OAuthWebViewStyle and hands it the auth type, listener and cancel manager to run the flow. Any
 * other context is reported to the listener as PARAM_ERROR.
 */
package com.baidu.xcloud.account.impl.style;

import android.app.Activity;
import android.content.Context;

import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.impl.CancelManager;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.type.IAuthType;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class AuthViaView implements IAuthStyle {

    private final static IAccountLogger LOG = AccountLoggerFactory.getLogger(AuthViaView.class.getSimpleName());

	@Override
	public void startAuth(Context context, IAuthType authType, IAuthListener authListener, CancelManager cancelManager) {
		// A null auth type or listener throws rather than being reported, since there may be no
		// listener to report to.
		if(authType != null && authListener != null) {
			// The dialog needs an Activity context; an application context, for example, takes the
			// else branch.
			if(context instanceof Activity) {
				OAuthWebViewDlg oauthWebViewDlg = new OAuthWebViewDlg(context,
						new OAuthWebViewStyle(), authType, authListener, cancelManager);
				oauthWebViewDlg.startDialogAuth();
			} else {
				// 这里，authListener已经有限定，不可能为空
			    LOG.e("Can't start login dialog.The param should be instance of Activity");
				authListener.onException(ErrorMsg.PARAM_ERROR);
			}
		} else {
			throw new IllegalArgumentException("authType or authListener is null!");
		}
		
	}
}
