/*
 * Checks an access token against the endpoint from ConfigUtil, asks for a JSON reply, and reports
 * the reply's result field in an ExpireResult. The object is returned even when that field is
 * missing. Only a bad status, an empty body or a body that cannot be parsed throws.
 */
package com.baidu.xcloud.account.net;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.impl.model.ExpireResult;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token过期验证
 * 
 */
public class ExpireTokenNetTask extends AbsNetTask{

    /**日志输出类*/
    private static IAccountLogger mLogger = AccountLoggerFactory.getLogger("ExpireTokenNetTask");
    
    public ExpireTokenNetTask(String accessToken) {
        super(ConfigUtil.getExpireTokenUrl(), HttpMethod.GET);
        addReqParams("access_token", accessToken);
        addReqParams("format", "json");
    }

    /** 
     * @see com.baidu.xcloud.account.net.AbsNetTask#execute()
     * @throws IOException 
     * @return   result:
     *      	         0：false
     *                   1：true
     */
    @Override
    public ExpireResult execute() throws IOException{
        sendRequest();
        checkStateCode();
        String content = getResContent();
        ExpireResult expireResult = new ExpireResult();
        JSONObject json = null;
        try{
            json = new JSONObject(content);
            if(json.has("result")){
                // 0 sets false and 1 sets true. Any other number, or a missing result field,
                // leaves the value ExpireResult starts with. A non-numeric result raises
                // JSONException, which reaches the caller as an IOException.
                switch(json.getInt("result")){
                    case 0:
                        expireResult.setResult(false);
                        break;
                    case 1:
                        expireResult.setResult(true);
                        break;
                    default:break;
                }
            }
            // The log shows whatever getResult returns, including the initial value when nothing
            // was set.
            mLogger.v("expire token:"+expireResult.getResult());
        }catch (JSONException ex) {
            throw new IOException("parsing json error. "+ex.getMessage());
        }
        return expireResult;
    }
}
