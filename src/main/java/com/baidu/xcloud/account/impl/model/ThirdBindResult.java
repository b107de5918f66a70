/*
 * Holds the result of checking whether a third-party token is valid and bound, together with the
 * tokens returned for it. GetAccessTokenListener reads isValidThird and isBound before it uses
 * getAccessToken and getExpireIn.
 */
package com.baidu.xcloud.account.impl.model;

public class ThirdBindResult {
    /**
     * Both flags start false, so a result that never has them set counts as invalid and unbound.
     */
    private boolean isValidThird = false;
    private boolean isBound = false;
    private String accessToken;
    /**
     * Kept as a String, the form in which it is written under the "expires_in" Bundle key.
     */
    private String expireIn;
    private String refreshToken;
    private String errMsg;

    public final boolean isValidThird() {
        return isValidThird;
    }

    public final void setValidThird(boolean isValidThird) {
        this.isValidThird = isValidThird;
    }

    public final boolean isBound() {
        return isBound;
    }

    public final void setBound(boolean isBound) {
        this.isBound = isBound;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getExpireIn() {
        return expireIn;
    }

    public final void setExpireIn(String expireIn) {
        this.expireIn = expireIn;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public final String getErrMsg() {
        return errMsg;
    }

    public final void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
