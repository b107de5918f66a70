/*
 * Builds an implicit bind request URL with a client-credentials grant. The constructor stores the
 * API key, secret key, third-party token and device id, and getLoadUrl sends all four with the
 * grant type to the configured implbind base. Its success and failure keys are the bare
 * "access_token" and "error" strings rather than login_success and oob#error=. It uses no
 * permission list and no redirect actions.
 */
package com.baidu.xcloud.account.impl.type;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.List;

public class ImplBindType extends TypeBase implements IAuthType {
    
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(ImplBindType.class.getSimpleName());

    public ImplBindType(String apiKey, String secretKey, String thirdToken, String devId) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;

        this.thirdToken = thirdToken;
        this.devId = devId;
    }

    @Override
    public String getLoadUrl() {
        // A client-credentials request sends the client secret in place of the display,
        // response_type and redirect_uri parameters, so no oob redirect is requested here.
        addParam("grant_type",  "client_credentials");
        addParam("client_id", this.apiKey);
        addParam("client_secret", this.secretKey);

        addParam("third_access_token", this.thirdToken);
        addParam("devid", this.devId);

        String url = buildUrl(ConfigUtil.getImplbindUrl());
        // log only the base address so the secret and token stay out of the log
        mLogger.i("implbind_url:" + ConfigUtil.getImplbindUrl());
        
        return url;
    }
    
    @Override
    public String getSuccUrlKey() {
        return "access_token";
    }

    @Override
    public String getFailUrlKey() {
        return "error";
    }

    @Override
    public List<RedirAction> getPageRedirActions() {
        return null;
    }

    @Override
    public String getThirdToken() {
        return thirdToken;
    }

}
