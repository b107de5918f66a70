/*
 * Wraps an ICouponQueryListener so that neither a null listener nor a throwing callback reaches
 * the caller. Each method logs and returns when the wrapped listener is null, and otherwise
 * forwards the call inside a try block.
 */
package com.baidu.xcloud.account.listener;

import com.baidu.xcloud.account.ICouponQueryListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class GuardICouponQueryListener implements ICouponQueryListener{

    private static final IAccountLogger mLogger = AccountLoggerFactory.getLogger(GuardICouponQueryListener.class.getSimpleName());
    
    private final ICouponQueryListener extListener;
    
    public GuardICouponQueryListener(ICouponQueryListener listener) {
        extListener = listener;
    }
    
    @Override
    public void onCouponAvaliable(boolean canExpantion) {
        // A null listener is reported only through the error log, and the availability result is
        // dropped.
        if(extListener == null) {
            mLogger.e("argument listener is null!");
            return ;
        }
        
        // Any Throwable from the callback is logged and swallowed.
        try{
            extListener.onCouponAvaliable(canExpantion);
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
