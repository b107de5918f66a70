/*
 * Plain holder of a bind or login result: tokens, expiry text, user id and name, bind type and a
 * coupon flag, each set and read through its own accessor with no checks.
 */
package com.baidu.xcloud.account;

/**
 * <br>功能简述: 登录绑定结果
 */
public class BaiduOAuthResponse {

    private String accessToken;

    private String expiresIn;

    private String userId;

    private String userName;

    /**
     * Zero until set; the tests read 101, 102 or 103 here after a bind details query.
     */
    private int bindType;

    private String refreshToken;

    /**
     * False until set; the tests see it true after a first coupon registration and false after a
     * repeated one.
     */
    private boolean isCouponed;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 101 unbound, 102 explicit binding, 103 implicit binding.
     */
    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean isCouponed() {
        return isCouponed;
    }

    public void setIsCouponed(boolean isCouponed) {
        this.isCouponed = isCouponed;
    }
}
