package com.baidu.xcloud.account;

/**
 * <br>功能简述: 第三方账号绑定详情监听器
 */
public interface BindDetailListener {

    /**
     * 查询成功后被调用
     *
     * @param response 绑定详情
     */
    void onBindResult(BaiduOAuthResponse response);

    /**
     * 异常情况下被调用
     *
     * @param msg 异常描述
     */
    void onException(String msg);
}
