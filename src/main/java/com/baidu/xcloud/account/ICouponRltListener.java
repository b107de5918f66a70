package com.baidu.xcloud.account;

public interface ICouponRltListener {

    /**
     * @param isSuccess 扩容是否成功
     */
    void onCouponResult(boolean isSuccess);

    /**
     * 异常情况下被调用
     *
     * @param msg 异常描述
     */
    void onException(String msg);
}
