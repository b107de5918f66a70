/*
 * Sends a GET to the URL given at construction and turns the top-level fields of the JSON reply
 * into a map. A status other than 200 or 302, an empty body, or a body that is not a JSON object
 * ends in an IOException.
 */
package com.baidu.xcloud.account.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**绑定获取信息
 * 
 *
 */

public class BindInBackNetTask extends AbsNetTask{


    public BindInBackNetTask(String reqUrl) {
        super(reqUrl, HttpMethod.GET);
    }


    /**
     * @see com.baidu.xcloud.account.net.AbsNetTask#execute()
     */
    @Override
    public Map<String, Object> execute() throws IOException {
        sendRequest();
        checkStateCode();
        String content = getResContent();
        
        Map<String, Object> resMap = null;
        JSONObject json = null;
        try{
            json = new JSONObject(content);
            // The body "{}" yields null rather than an empty map, so callers must handle null for
            // an object that is present but empty.
            if(json.length() == 0){
                return null;
            }
            resMap = new HashMap<String,Object>();
            // Only top-level keys are copied: {"a":1,"b":{"c":2}} gives a→1 and b→ a JSONObject,
            // in the order JSONObject iterates its keys.
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are stored as JSONObject.get returns them, so nested objects stay
                // JSONObject or JSONArray.
                Object value = json.get(key);
                resMap.put(key, value);
            }
        }catch (JSONException ex) {
            throw new IOException("parsing json error. "+ex.getMessage());
        }
        return resMap;
    }
}
