package com.baidu.xcloud.account;

public interface IExpireListener {

    /**
     * Also called with false when expiry returned no result.
     */
    void onResult(boolean result);
    
    /**
     * 异常情况下被调用
     * 
     * @param msg 异常描述
     */
    void onException(String msg);
}
