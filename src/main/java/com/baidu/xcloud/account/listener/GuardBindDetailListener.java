/*
 * Wraps a BindDetailListener so that neither a null listener nor a throwing callback reaches the
 * caller. Each method logs and returns when the wrapped listener is null, and otherwise forwards
 * the call inside a try block.
 */
package com.baidu.xcloud.account.listener;

import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.BindDetailListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class GuardBindDetailListener implements BindDetailListener {
    private static final IAccountLogger mLogger = AccountLoggerFactory.getLogger(GuardBindDetailListener.class.getSimpleName());

    private final BindDetailListener extListener;
    
    public GuardBindDetailListener(BindDetailListener listener) {
        extListener = listener;
    }
    
    @Override
    public void onBindResult(BaiduOAuthResponse response) {
        // A null listener is reported only through the error log, and the bind result is dropped.
        if(extListener == null) {
            mLogger.e("argument listener is null!");
            return ;
        }
        
        // Catches Throwable, including Errors, so a failure inside the wrapped callback is logged
        // and printed instead of propagating to whoever delivered the bind result.
        try{
            extListener.onBindResult(response);
        } catch(Throwable t) {
            mLogger.e(t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    @Override
    public void onException(String msg) {
        if(extListener == null) {
            mLogger.e("argument listener is null!");
            return ;
        }
        
        try{
            extListener.onException(msg);
        } catch(Throwable t) {
            mLogger.e(t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

}
