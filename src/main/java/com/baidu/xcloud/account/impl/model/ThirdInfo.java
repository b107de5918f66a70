/*
 * Plain holder for a third-party app's credentials: API key, secret key, app id and third token.
 * It has both an empty constructor with setters and a full constructor, so it can be filled all at
 * once or field by field. No field is checked for null here.
 */
package com.baidu.xcloud.account.impl.model;

public class ThirdInfo {
    private String apiKey;
    private String secretKey;
    private String appId;
    private String thirdToken;

    public ThirdInfo() {
    }

    public ThirdInfo(String apiKey, String secretKey, String appId, String thirdToken) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.appId = appId;
        this.thirdToken = thirdToken;
    }

    public final String getApiKey() {
        return apiKey;
    }

    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public final String getSecretKey() {
        return secretKey;
    }

    public final void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getThirdToken() {
        return thirdToken;
    }

    public final void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }
}
