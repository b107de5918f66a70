/*
 * Wraps an ICouponRltListener so that neither a null listener nor a throwing callback reaches the
 * caller. Each method logs and returns when the wrapped listener is null, and otherwise forwards
 * the call inside a try block.
 */
package com.baidu.xcloud.account.listener;

import com.baidu.xcloud.account.ICouponRltListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

public class GuardICouponRltListener implements ICouponRltListener {

    private static final IAccountLogger mLogger = AccountLoggerFactory.getLogger(GuardICouponRltListener.class.getSimpleName());

    private final ICouponRltListener extListener;
    
    public GuardICouponRltListener(ICouponRltListener listener) {
        extListener = listener;
    }
    
    @Override
    public void onCouponResult(boolean isSuccess) {
        // A null listener is reported only through the error log, and the coupon outcome is
        // dropped.
        if(extListener == null) {
            mLogger.e("argument listener is null!");
            return ;
        }
        
        // Any Throwable from the callback is logged and swallowed.
        try{
            extListener.onCouponResult(isSuccess);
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
