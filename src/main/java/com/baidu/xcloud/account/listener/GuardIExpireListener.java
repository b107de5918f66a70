/*
 * Wraps an IExpireListener so that neither a null listener nor a throwing callback reaches the
 * caller. Each method logs and returns when the wrapped listener is null, and otherwise forwards
 * the call inside a try block.
 */
package com.baidu.xcloud.account.listener;

import com.baidu.xcloud.account.IExpireListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class GuardIExpireListener implements IExpireListener {

    private static final IAccountLogger mLogger = AccountLoggerFactory.getLogger(GuardIExpireListener.class.getSimpleName());
    
    private final IExpireListener extListener;
    
    public GuardIExpireListener(IExpireListener listener) {
        extListener = listener;
    }

    @Override
    public void onResult(boolean isExpired) {
        // A null listener is reported only through the error log, and the expiry result is
        // dropped.
        if(extListener == null) {
            mLogger.e("argument listener is null!");
            return ;
        }
        // Any Throwable from the callback is logged and swallowed.
        try{
            extListener.onResult(isExpired);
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
