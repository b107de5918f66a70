package com.baidu.xcloud.account.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**HttpClient工厂*/
class HttpClientFactory {

    /**连接超时(毫秒)*/
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    /**读取超时(毫秒)*/
    private static final int SO_TIMEOUT = 30 * 1000;

    /**
     * Each request gets its own client, so AbsNetTask may change its params freely.
     */
    static HttpClient makeHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
