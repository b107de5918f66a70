package com.baidu.xcloud.account.impl.type;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Fields and query building shared by the auth types. Parameters are kept by name, so building the
 * load address again gives the same address.
 */
abstract class TypeBase {

    protected String apiKey;
    protected String secretKey;
    protected String appId;
    protected String accessToken;
    protected String thirdToken;
    protected String manu;
    protected String devId;
    protected List<String> permsList;

    private Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * A null value is left out of the query.
     */
    protected void addParam(String name, String value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    /**
     * The permissions go out as the OAuth scope, separated by spaces.
     */
    protected void addPermParam(List<String> perms) {
        if (perms != null && !perms.isEmpty()) {
            addParam("scope", TextUtils.join(" ", perms));
        }
    }

    /**
     * The base may already end in '?', as the normalize page does.
     */
    protected String buildUrl(String base) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return base + (base.endsWith("?") ? "" : "?") + URLEncodedUtils.format(pairs, HTTP.UTF_8);
    }
}
