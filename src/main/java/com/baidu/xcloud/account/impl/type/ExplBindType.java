/*
 * Builds the load URL for an explicit bind flow. The constructor stores the API key, a third-party
 * token and a permission list in inherited fields. getLoadUrl adds them, together with fixed
 * mobile display, token response and oob redirect parameters, to the configured explbind base. The
 * success and failure keys and the token getter are returned as plain strings, and no redirect
 * actions are supplied.
 */
package com.baidu.xcloud.account.impl.type;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.List;

public class ExplBindType extends TypeBase implements IAuthType {
    
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(ExplBindType.class.getSimpleName());
    
    public ExplBindType(
            String apiKey, String thirdToken,
            List<String> permsList) {
        this.apiKey = apiKey;
        this.thirdToken = thirdToken;

        this.permsList = permsList;
    }

    @Override
    public String getLoadUrl() {
        addParam("client_id", this.apiKey);
        
        addParam("display", "mobile");
        addParam("response_type",  "token");
        addParam("redirect_uri", "oob");

        addParam("third_access_token", this.thirdToken);
        
        addPermParam(permsList);
        
        String url = buildUrl(ConfigUtil.getExplbindUrl());
        // log only the base address so the token stays out of the log
        mLogger.i("explbind_url:" + ConfigUtil.getExplbindUrl());
        
        return url;
    }

    @Override
    public String getSuccUrlKey() {
        return "login_success";
    }
    
    @Override
    public String getFailUrlKey() {
        return "oob#error=";
    }
    
    @Override
    public List<RedirAction> getPageRedirActions() {
        // Returns null rather than an empty list, so iterating the result without a null check
        // throws NullPointerException.
        return null;
    }

    @Override
    public String getThirdToken() {
        return thirdToken;
    }
}
