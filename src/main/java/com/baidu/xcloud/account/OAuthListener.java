package com.baidu.xcloud.account;

/**
 * <br>功能简述: OAuth监听器
 */
public interface OAuthListener {
    /**
     * 登录绑定成功后被调用
     *
     * @param resp Response对象
     */
    void onComplete(BaiduOAuthResponse resp);

    /**
     * 登录异常情况下被调用
     *
     * @param msg 异常内容
     */
    void onException(String msg);

    /**
     * 当用户取消登录时被调用
     */
    void onCancel();
    
    /**
     * 表示登录状态发生了变化
     * @param state 新的登录状态
     */
    void onStateChanged(int state);
}
