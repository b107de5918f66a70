/*
 * Queries the bind-type endpoint from ConfigUtil with an access token and maps the JSON
 * is_implicit flag to a ThirdBindType. A JSON error_code becomes an IOException carrying the code
 * and message, and an unparsable body also becomes an IOException.
 */
package com.baidu.xcloud.account.net;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.impl.model.ThirdBindType;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBindTypeNetTask extends AbsNetTask{
    
    /** 查询绑定类型的method参数值*/
    private static final String VAL_METHOD_BINDTYPE = "implicit";
    /**日志输出类*/
    private static IAccountLogger mLogger = AccountLoggerFactory.getLogger("CheckBindTypeNetTask");

    public CheckBindTypeNetTask(String accessToken) {
        super(ConfigUtil.getCheckBindTypeUrl(), HttpMethod.GET);
        addReqParams("method", VAL_METHOD_BINDTYPE);
        addReqParams("access_token", accessToken);
    }

    /** 
     * @see com.baidu.xcloud.account.net.AbsNetTask#execute()
     * @throws IOException 
     * @return is_implicit为0时绑定类型102,为1时绑定类型103
     */
    @Override
    public ThirdBindType execute() throws IOException{
        sendRequest();
        checkStateCode();
        String content = getResContent();
        ThirdBindType thirdBindType = null;
        JSONObject json = null;
        try{
            json = new JSONObject(content);
            if(json.has("request_id")){
                mLogger.v("requst_id="+json.getString("request_id"));
            }
            // The error is checked before is_implicit, so a reply with both an error and a flag
            // throws. If error_msg is missing, getString throws JSONException, and the caller gets
            // the "parsing json error" IOException instead.
            if(json.has("error_code")){
                long errorCode = json.getLong("error_code");
                String errorMsg = json.getString("error_msg");
                throw new IOException("error_code="+errorCode+",error_msg="+errorMsg);
            }
            // Without is_implicit the method returns null. {"is_implicit":1} gives bind type 103
            // and {"is_implicit":0} gives 102. {"is_implicit":2} returns an object whose bind type
            // is not set here.
            if(json.has("is_implicit")){
                thirdBindType = new ThirdBindType();
                switch(json.getInt("is_implicit")){
                    case 0:
                        thirdBindType.setBindType(102);
                        break;
                    case 1:
                        thirdBindType.setBindType(103);
                        break;
                    default:break;
                }
                mLogger.v("bindtype:"+thirdBindType.getBindType());
            }
        }catch (JSONException ex) {
            throw new IOException("parsing json error. "+ex.getMessage());
        }
        return thirdBindType;
    }
}
