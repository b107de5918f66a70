package com.baidu.xcloud.account.impl.type;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
            StringBuilder scope = new StringBuilder();
            for (String perm : perms) {
                if (scope.length() > 0) {
                    scope.append(' ');
                }
                scope.append(perm);
            }
            addParam("scope", scope.toString());
        }
    }

    /**
     * The base may already end in '?', as the normalize page does.
     */
    protected String buildUrl(String base) {
        StringBuilder url = new StringBuilder(base);
        if (!base.endsWith("?")) {
            url.append('?');
        }
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) {
                url.append('&');
            }
            first = false;
            url.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
