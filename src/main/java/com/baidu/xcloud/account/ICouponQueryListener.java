package com.baidu.xcloud.account;

public interface ICouponQueryListener {

    /**
     * @param canExpantion 是否可以扩容
     */
    void onCouponAvaliable(boolean canExpantion);

    /**
     * 异常情况下被调用
     *
     * @param msg 异常描述
     */
    void onException(String msg);
}
