/*
 * Builds the load URL for the newer explicit bind page. Besides the API key, third-party token and
 * oob token-response parameters, it adds the passport registration and explicit-bind flags from
 * UrlConstant, then builds on the configured newexplbind base. It is the only type here that
 * returns redirect actions: one action pairs the user-has-bound URL key with a load URL freshly
 * built by this same object.
 */
package com.baidu.xcloud.account.impl.type;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.common.UrlConstant;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.ArrayList;
import java.util.List;

public class NewExplBindType extends TypeBase implements IAuthType {
    
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(NewExplBindType.class.getSimpleName());
    
    public NewExplBindType(String apiKey, String appId, String thirdToken, List<String> permsList) {
        this.apiKey = apiKey;
        this.appId = appId;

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

        addParam("show_passport_reg", UrlConstant.VAL_SHOWPASSREG_SHOW);
        addParam("bd_is_explicit", UrlConstant.VAL_BDISEXPL);

        // Scope is sent only when a list is given, its names separated by spaces.
        addPermParam(permsList);
        
        String url = buildUrl(ConfigUtil.getNewExplbindUrl());
        // log only the base address so the token stays out of the log
        mLogger.i("newexplbind_url:" + ConfigUtil.getNewExplbindUrl());
        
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
        // The redirect target comes from calling getLoadUrl again, which repeats every addParam
        // call on this object and rebuilds from the newexplbind base; the returned list always
        // holds exactly one action.
        RedirAction rd = new RedirAction();
        rd.setUrlKey(UrlConstant.NEWEXPLBIND_USERHASBOUND_URL);
        rd.setUrlRedir(getLoadUrl());

        List<RedirAction> list = new ArrayList<RedirAction>();
        list.add(rd);

        return list;
    }

    @Override
    public String getThirdToken() {
        return thirdToken;
    }

}
