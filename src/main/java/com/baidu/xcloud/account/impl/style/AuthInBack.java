/*
 * Authorizes without showing UI. It runs BindInBackNetTask on the auth type's load URL and scans
 * the resulting map for the marker given by getSuccUrlKey. On a match it copies the access, expiry
 * and refresh tokens into a Bundle and reports onCancel or onComplete, depending on the
 * CancelManager flag for the third token. With no match, or on IOException, it logs any error
 * fields and reports FAIL_MAKE_BINDING. Each path that reports a result first clears the cancel
 * flag for the third token.
 */
package com.baidu.xcloud.account.impl.style;

import android.content.Context;
import android.os.Bundle;

import com.baidu.xcloud.account.BaiduOAuth;
import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.impl.CancelManager;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.type.IAuthType;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;
import com.baidu.xcloud.account.net.BindInBackNetTask;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class AuthInBack implements IAuthStyle {
	
	private IAccountLogger mLogger = AccountLoggerFactory.getLogger(AuthInBack.class.getSimpleName());

	@Override
	public void startAuth(Context context, IAuthType authType, IAuthListener authListener, CancelManager cancelManager) {
		authListener.onStateChanged(BaiduOAuth.STATE_LOGIN_INBACK); // 通知状态，开始因为绑定隐藏界面
		try {
			BindInBackNetTask netTask = new BindInBackNetTask(authType.getLoadUrl());
			Map<String, Object> resMap = netTask.execute();

            Bundle res = new Bundle();
            String succUrlKey = authType.getSuccUrlKey();
			// If the success key or the response map is missing, the method returns without
			// calling the listener or clearing the cancel flag.
			if (succUrlKey != null && resMap != null && authListener != null) {
                // An entry matches if its key equals the marker, or if both the key and its
                // value's text appear inside the marker; for example, marker "status=ok" matches
                // the entry status → ok.
                for (String key : resMap.keySet()) {
                    Object value = resMap.get(key);
                    // 结果中出现成功标识字段时视为绑定成功
                    if (succUrlKey.equals(key) || (succUrlKey.contains(key) && succUrlKey.contains(value.toString()))) {

                        // Token values are cast to String; only "expires_in" goes through
                        // String.valueOf, so a numeric value is accepted there too.
                        String v = (String) resMap.get("access_token");
                        if (v != null) {
                            res.putString("access_token", v);
                            mLogger.v("accesstoken received");
                        }

                        v = resMap.get("expires_in") == null ? null : String.valueOf(resMap.get("expires_in"));
                        if (v != null) {
                            res.putString("expires_in", v);
                            mLogger.v("expirein:" + v);
                        }

                        v = (String) resMap.get("refresh_token");
                        if (v != null) {
                            res.putString("refresh_token", v);
                            mLogger.v("refreshtoken received");
                        }

                        // 判断是否是取消
                        if (cancelManager.checkCancel(authType.getThirdToken())) {
                            // The flag is cleared in both branches so that a later run with the
                            // same third token does not start out cancelled.
                            cancelManager.cleanCancelFlag(authType.getThirdToken());
                            authListener.onCancel();
                        } else {
                            cancelManager.cleanCancelFlag(authType.getThirdToken());
                            authListener.onComplete(res);
                        }
                        // Only the first matching entry is used.
                        return;
                    }
                }

                // These error fields are only logged; the listener gets the generic
                // FAIL_MAKE_BINDING whatever they hold.
                Object errorCode = resMap.get("error");
                if (errorCode != null) {
                    mLogger.v("error:"+errorCode);
                }

                String errorDesc = (String) resMap.get("error_description");
                if (errorDesc != null) {
                    mLogger.v("errorDesc:"+errorDesc);
                }

                // "error_code" is read as an Integer, unlike the String casts around it.
                Integer errorCodeInt = (Integer) resMap.get("error_code");
                if (errorCodeInt != null) {
                    mLogger.v("errorCode:"+errorCodeInt);
                }

                String errorMsg = (String) resMap.get("error_msg");
                if (errorMsg != null) {
                    mLogger.v("errorMsg:"+errorMsg);
                }

                cancelManager.cleanCancelFlag(authType.getThirdToken());
                authListener.onException(ErrorMsg.FAIL_MAKE_BINDING);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (authListener != null) {
				cancelManager.cleanCancelFlag(authType.getThirdToken());
				authListener.onException(ErrorMsg.FAIL_MAKE_BINDING);
			}
		}
	}
}
