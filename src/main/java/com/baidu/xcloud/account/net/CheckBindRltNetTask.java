/*
 * Asks the authorization endpoint from ConfigUtil for a token, using a third-party token, with
 * redirect handling turned off so the server's 302 reply stays visible. execute reads the Location
 * header of that reply and splits it into key=value pairs. It fills a ThirdBindResult with the
 * error, expiry and access token from those pairs. When there is no Location header, the account
 * is taken as valid and unbound.
 */
package com.baidu.xcloud.account.net;

import android.text.TextUtils;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.impl.model.ThirdBindResult;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;

/**
 * 检测用户是否合法和获取access_token
 */

public class CheckBindRltNetTask extends AbsNetTask{
	
	/**日志输出类*/
    private static IAccountLogger mLogger = AccountLoggerFactory.getLogger(CheckBindRltNetTask.class.getSimpleName());
    
    private final static String REDIR_HEADER_KEY = "Location";

	public CheckBindRltNetTask(String apiKey,String thirdToken) {
		super(ConfigUtil.getCheckBindRltUrl(), HttpMethod.GET);
		addReqParams("response_type", "token");
		addReqParams("redirect_uri", "oob");
		addReqParams("display", "pc");
		addReqParams("client_id", apiKey);
		addReqParams("third_access_token", thirdToken);
		addReqParams("scope", "basic");
        // With redirects handled by the client, the Location header read in execute would not come
        // from this reply; 302 passes checkStateCode because AbsNetTask counts it as success.
        addHttpParams(ClientPNames.HANDLE_REDIRECTS, false);
	}
	/**
	 * @see com.baidu.xcloud.account.net.AbsNetTask#execute()
	 */
	@Override
	public ThirdBindResult execute() throws IOException{
		sendRequest();
		checkStateCode();
        ThirdBindResult result = new ThirdBindResult();
        String redirUrl = null;
        Header[] headers = getResHeaders(REDIR_HEADER_KEY);
        if(headers != null && headers.length >0){
            redirUrl = headers[0].getValue();
            mLogger.v("redirUrl received");
        }
        // The body is consumed after the headers are read, since only the Location value is used.
        consumeContent();
        
        if(redirUrl != null) {
            Map<String,String> urlMap = parseResUrl(redirUrl); 
            //Error msg
            result.setErrMsg(urlMap.get("error"));
            //Whether User's Third Account is valid
            result.setValidThird(!"invalid+third+user+info".equals(result.getErrMsg()));
            result.setExpireIn(urlMap.get("expires_in"));
            //Third Access Token
            result.setAccessToken(urlMap.get("access_token"));
            //Whether iou Account Is bound to third acount
            result.setBound(!TextUtils.isEmpty(result.getAccessToken()));
            
        }
        //沒有重定向地址信息時,默認為合法賬號,沒有綁定關係
        else {
            //Whether User's Third Account is valid
            result.setValidThird(true);
            //Whether iou acount bound to Third Account
            result.setBound(false);
        }
        
        // The token is printed only when it is null or empty; otherwise "***" is printed in its
        // place.
        mLogger.v("errMsg="+result.getErrMsg()+",expireIn="+result.getExpireIn()+",accesstoken="+(TextUtils.isEmpty(result.getAccessToken()) ? result.getAccessToken() : "***"));
        return result;
	}
	
    private Map<String,String> parseResUrl(String redirUrl){
        Map<String,String> resMap = new HashMap<String,String>();
        //按&、,、#分割后解析key=value
        String[] pieces = redirUrl.split("([&,#])");
        if(pieces!=null){
            for(String segment : pieces){
                if(segment!=null){
                    String[] subSegment = segment.split("=");
                    // Exactly one '=' is required. "k=" splits to one element because split drops
                    // trailing empty strings, and "a=b=c" splits to three, so both are skipped. A
                    // repeated key keeps its last value.
                    if(subSegment!=null && subSegment.length == 2){
                        resMap.put(subSegment[0], subSegment[1]);
                    }
                }
            }
        }
        return resMap;
    }
}
