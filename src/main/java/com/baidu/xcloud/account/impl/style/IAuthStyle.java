/*
 * Strategy for how authorization is carried out: AuthViaView uses a web dialog and AuthInBack a
 * background network call, and both report through the given listener.
 */
package com.baidu.xcloud.account.impl.style;

import android.content.Context;

import com.baidu.xcloud.account.impl.CancelManager;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.type.IAuthType;

public interface IAuthStyle {
	
	public void startAuth(Context context, IAuthType authType, IAuthListener authListener, CancelManager cancelManager);
	
}
