/*
 * Builds the normalize page URL. It signs the request with an MD5 of the API key and passes the
 * access token, the manu value and a fixed quota, plus the app id and third-party token as media
 * parameters. These go to the configured normalize base. Success uses its own marker string,
 * failure shares the oob#error= key, and there are no redirect actions.
 */
package com.baidu.xcloud.account.impl.type;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.common.MD5Util;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.List;

public class NormalizeType extends TypeBase implements IAuthType {
    
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger(NormalizeType.class.getSimpleName());

    public NormalizeType(String apiKey, String appId, String accessToken, String thirdToken, String manu){
        this.apiKey = apiKey;
        this.appId = appId;
        this.accessToken = accessToken;
        this.thirdToken = thirdToken;
        this.manu = manu;
    }

    @Override
    public String getLoadUrl() {
        // client_sign is the MD5 digest of the API key turned into hex and lowercased, so the same
        // key always yields the same sign whatever letter case toHex emits.
        String clientSign = MD5Util.toHex(MD5Util.digest(this.apiKey)).toLowerCase();
        
        addParam("client_sign", clientSign);
        addParam("access_token", this.accessToken);
        addParam("manu", this.manu);
        addParam("quota", "2048");
        
        // appId is sent as media_type and thirdToken as media_access_token, so these two fields
        // change names on the wire.
        addParam("media_type", this.appId);
        addParam("media_access_token", this.thirdToken);

        String url = buildUrl(ConfigUtil.getNormalizePageUrl());
        // log only the base address so the tokens stay out of the log
        mLogger.i("normalize_page_url:" + ConfigUtil.getNormalizePageUrl());

        return url;
    }

    @Override
    public String getSuccUrlKey() {
        return "baidumingbangokjumptopcs";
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
        return thirdToken;
    }

}
