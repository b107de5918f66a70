/*
 * Fetches the user name and user id for an access token from the endpoint in ConfigUtil and copies
 * them out of the JSON reply into a UserInfo.
 */
package com.baidu.xcloud.account.net;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.impl.model.UserInfo;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户名和用户ID
 */
public class QueryUserInfoNetTask extends AbsNetTask{

    /**日志输出类*/
    private static IAccountLogger mLogger = AccountLoggerFactory.getLogger(QueryUserInfoNetTask.class.getSimpleName());
    
    public QueryUserInfoNetTask(String accessToken) {
        super(ConfigUtil.getQueryUserInfoUrl(), HttpMethod.GET);
        addReqParams("access_token", accessToken);
    }

    /** 
     * @see com.baidu.xcloud.account.net.AbsNetTask#execute()
     * @throws IOException 
     * @return 包含username和userid的用户信息
     */
    @Override
    public UserInfo execute() throws IOException{
        sendRequest();
        checkStateCode();
        String content = getResContent();
        UserInfo userInfo = null;
        JSONObject json = null;
        try{
            json = new JSONObject(content);
            // A UserInfo is returned whenever the body is valid JSON, even if neither field is
            // present. Each setter runs only for a key that exists, so {"userid":"7"} leaves the
            // name unset. getString turns a numeric value into its text form.
            userInfo = new UserInfo();
            if(json.has("userid")){
                userInfo.setUserId(json.getString("userid"));
            }
            if(json.has("username")){
                userInfo.setUserName(json.getString("username"));
            }
            mLogger.v("username:" + userInfo.getUserName() + ", userid:" + userInfo.getUserId());
        }catch (JSONException ex) {
            throw new IOException("parsing json error. "+ex.getMessage());
        }
        return userInfo;
    }
}
