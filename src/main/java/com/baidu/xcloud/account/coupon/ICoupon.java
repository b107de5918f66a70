package com.baidu.xcloud.account.coupon;

import com.baidu.xcloud.account.ICouponQueryListener;
import com.baidu.xcloud.account.ICouponRltListener;

/**
 * interface function. expand coupon.
 */
public interface ICoupon {
    
    /**
     * query expantion.
     */
    void queryExpantion(ICouponQueryListener listener);
    
    /**
     * do expantion.
     */
    void doExpantion(ICouponRltListener listener);
    
}
