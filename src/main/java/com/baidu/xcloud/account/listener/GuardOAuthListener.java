/*
 * Wraps an OAuthListener so that its callbacks are null-checked and shielded from exceptions
 * thrown by the wrapped listener. Besides forwarding, onException and onCancel each follow up with
 * onStateChanged carrying BaiduOAuth.STATE_EXCEPTION or STATE_CANCEL, so the listener also learns
 * the final state. onComplete and onStateChanged forward only their own call.
 */
package com.baidu.xcloud.account.listener;

import com.baidu.xcloud.account.BaiduOAuth;
import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class GuardOAuthListener implements OAuthListener{

    private static final IAccountLogger mLogger = AccountLoggerFactory.getLogger(GuardOAuthListener.class.getSimpleName());
    
    private final OAuthListener extListener;
    
    public GuardOAuthListener(OAuthListener listener) {
        this.extListener = listener;
    }
    
    @Override
    public void onComplete(BaiduOAuthResponse response) {
        if(extListener == null) {
            mLogger.e("listener is null!");
            return ;
        }
        
        try{
            extListener.onComplete(response);
        } catch(Throwable t) {
            mLogger.e(t.getLocalizedMessage());
            t.printStackTrace();
        }
        
    }

    @Override
    public void onException(String msg) {
        if(extListener == null) {
            mLogger.e("listener is null!");
            return ;
        }
        
        // Both calls share one try block, so if onException throws, the STATE_EXCEPTION notice is
        // skipped.
        try{
            extListener.onException(msg);
            extListener.onStateChanged(BaiduOAuth.STATE_EXCEPTION);
        } catch(Throwable t) {
            mLogger.e(t.getLocalizedMessage());
            t.printStackTrace();
        }
        
    }

    @Override
    public void onCancel() {
        if(extListener == null) {
            mLogger.e("listener is null!");
            return ;
        }
        
        // This uses the same pairing as onException: if onCancel throws, STATE_CANCEL is not sent.
        try{
            extListener.onCancel();
            extListener.onStateChanged(BaiduOAuth.STATE_CANCEL);
        } catch(Throwable t) {
            mLogger.e(t.getLocalizedMessage());
            t.printStackTrace();
        }
        
    }

    @Override
    public void onStateChanged(int state) {
        if(extListener == null) {
            mLogger.e("listener is null!");
            return ;
        }
        
        try{
            // The state is passed through unchanged, with no extra notice added, unlike
            // onException and onCancel.
            extListener.onStateChanged(state);
        } catch(Throwable t) {
            mLogger.e(t.getLocalizedMessage());
            t.printStackTrace();
        }
        
    }

}
