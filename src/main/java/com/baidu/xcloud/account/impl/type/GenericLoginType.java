/*
 * Builds the load URL for a generic login that carries no third-party token. Only the API key, the
 * permission list, the fixed mobile, token response and oob redirect parameters, and a from value
 * are added to the configured generic base. It uses the same success and failure keys as the
 * explicit bind flow and returns null for both its redirect actions and its third-party token.
 */
package com.baidu.xcloud.account.impl.type;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.List;

public class GenericLoginType extends TypeBase implements IAuthType {
    
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(GenericLoginType.class.getSimpleName());
    
    public GenericLoginType(
            String apiKey,
            List<String> permsList) {
        this.apiKey = apiKey;

        this.permsList = permsList;
    }

    @Override
    public String getLoadUrl() {
        addParam("client_id", this.apiKey);
        
        addParam("display", "mobile");
        addParam("response_type",  "token");
        addParam("redirect_uri", "oob");

        addParam("from", "xcloud");
        
        addPermParam(permsList);
        
        String url = buildUrl(ConfigUtil.getGenericUrl());
        mLogger.i("genericlogin_url:" + url);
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
        return null;
    }

    @Override
    public String getThirdToken() {
        return null;
    }

}
