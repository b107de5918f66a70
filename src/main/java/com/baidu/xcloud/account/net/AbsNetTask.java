/*
 * Base class for the account network calls. A subclass constructor collects URL query parameters,
 * form fields, headers and client parameters into lists. Its execute method then calls
 * sendRequest, checkStateCode, and getResContent or the header getters, in that order. sendRequest
 * builds a GET or POST from the collected values, runs it on a client from HttpClientFactory and
 * stores the response in a field that the later methods read. getResContent and checkStateCode
 * read that field without a null check, so they rely on sendRequest having run first.
 */
package com.baidu.xcloud.account.net;

import android.text.TextUtils;

import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**网络链接基类*/
abstract class AbsNetTask {
    
    /**成功返回码*/
    private Integer[] succStateCode={HttpStatus.SC_OK,HttpStatus.SC_MOVED_TEMPORARILY};
    /** 网络操作类日志输出管理类 */
    private IAccountLogger mLogger = AccountLoggerFactory.getLogger("NetTask");
    
    /**任务执行方法*/
    protected abstract Object execute()throws IOException;
    
    /**请求URL路径*/
    private String mReqUrl;
    /**请求响应对象*/
    private HttpResponse mHttpResponse;
    /**请求参数*/
    private List<NameValuePair> mReqParams = new ArrayList<NameValuePair>();
    /**httpentity参数*/
    private List<NameValuePair> mReqEntities = new ArrayList<NameValuePair>();
    /**httpheader参数*/
    private List<BasicHeader> mReqHeaders = new ArrayList<BasicHeader>();
    /**httpclient param*/
    private Map<String,Object> mHttpParams = new HashMap<String,Object>();
    /**请求方式*/
    private HttpMethod mHttpMethod;
    
	/**构造方法
	 * @param httpUrl 请求URL地址
	 * @param httpMethod 请求方式GET/POST
	 */
    protected AbsNetTask(String httpUrl,HttpMethod httpMethod) {
    	// buildRequestUrl reads the last character of this URL, so an empty string fails there
    	// with an index exception.
    	mReqUrl = httpUrl;
    	mHttpMethod = httpMethod;
    }
    /**
     * Query parameters keep their insertion order and their duplicates, so adding the same name
     * twice sends it twice.
     */
    protected void addReqParams(String name,String value){
        mReqParams.add(new BasicNameValuePair(name,value));
    }
    /**
     * Form fields go only into a POST body; a GET request never reads them.
     */
    protected void addReqEntities(String name,String value){
        mReqEntities.add(new BasicNameValuePair(name, value));
    }
    protected void addReqHeaders(String name,String value){
        mReqHeaders.add(new BasicHeader(name, value));
    }
    /**
     * These values are copied onto the client's HttpParams just before execution and replace
     * anything the factory set under the same name. A later put with the same name replaces the
     * earlier value.
     */
    protected void addHttpParams(String name,Object value){
        mHttpParams.put(name, value);
    }
    /**
     * 发起请求（包含POST/GET）
     * 
     * @return HttpResponse 响应对象
     * @throws IOException 
     */
    protected HttpResponse sendRequest()  throws IOException{
        //建立请求对象,追加URL参数
        String url = buildRequestUrl();
        HttpRequestBase requestBase;
        switch(mHttpMethod){
        case GET:
            requestBase = new HttpGet(url);
            break;
        case POST:
            requestBase = new HttpPost(url);
            ((HttpPost)requestBase).setEntity(buildHttpEntity());
            break;
        default:
            throw new IOException("http request method error." + mHttpMethod.toString());
        }
        //初始化请求
        requestBase.setHeaders(buildHttpHeaders());
        //初始化HttpClient
        HttpClient httpClient = HttpClientFactory.makeHttpClient();
        //重新赋值的参数
        reAddHttpParams(httpClient.getParams());
        //执行请求
        try {
            // An IOException from execute is logged and rethrown unchanged, so callers see the
            // original exception.
            mLogger.d("Send request.");
            mHttpResponse = httpClient.execute(requestBase);
        } catch (IOException ex) {
            mLogger.e("Net work error");
            throw ex;
        }
        if (mHttpResponse == null) {
            throw new IOException("http response is null!");
        }
        
        return mHttpResponse;
    }
	
    private String buildRequestUrl()
    {
        StringBuilder urlBuffer = new StringBuilder(mReqUrl);
        
        if (mReqUrl.charAt(mReqUrl.length() - 1) != '?'&&mReqParams.size()>0 ) {
            urlBuffer.append("?");
        }
        // Values are percent-encoded as UTF-8. With no parameters, format returns an empty string
        // and the base URL is sent unchanged.
        urlBuffer.append(URLEncodedUtils.format(mReqParams, HTTP.UTF_8));
        
        String url = urlBuffer.toString();
        // log only the base address so the tokens in the query stay out of the log
        mLogger.i("request url:"+mReqUrl);
        return url;
    }

    /**
     * The parameters are set in place on the object passed in, and sendRequest ignores the return
     * value.
     */
    private HttpParams reAddHttpParams(HttpParams params){
        Set<String> names = mHttpParams.keySet();
        for(String name : names){
            params.setParameter(name, mHttpParams.get(name));
        }
        return params;
    }
    
    private HttpEntity buildHttpEntity() throws IOException
    {
        // The fields are sent as a URL-encoded form body in UTF-8, in the order they were added.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                mReqEntities, HTTP.UTF_8);
        for (int i = 0; i < mReqEntities.size(); i++) {
            NameValuePair pair = mReqEntities.get(i);
            mLogger.i("post entity[" + i + "]: "
                    + pair.getName() + " <----> " + pair.getValue());
        }
        return entity;
    }
    
    private Header[] buildHttpHeaders()
    {
        // Headers keep the order in which they were added, and setHeaders replaces any headers
        // already on the request with these.
        Header[] headers = new Header[mReqHeaders.size()];
        for(int i = 0;i<mReqHeaders.size();i++){
            headers[i] = mReqHeaders.get(i);
            mLogger.i("request header[" + i + "]: "
                    + headers[i].getName() + " <----> " + headers[i].getValue());
        }
        return headers;
    }
	
    protected String getResContent() throws IOException
    {
        HttpEntity httpEntity = mHttpResponse.getEntity();
        if (httpEntity == null) {
            throw new IOException("response entity is null!");
        }
        String resContent = null;
        try {
            resContent = EntityUtils.toString(httpEntity);
            mLogger.d("entity content:" + resContent);
        } catch (Exception ex) {
            // A read failure is only logged here. resContent stays null, and the check below turns
            // that into the IOException "response content is null!", which an empty body also
            // raises.
            mLogger.e(ex.getMessage());
        }
        if (TextUtils.isEmpty(resContent)) {
            throw new IOException("response content is null!");
        }
        mLogger.v("response content:" + resContent);
        return resContent;
    }
    
    protected void consumeContent()
    {
        // Does nothing before sendRequest or when the response has no entity. A failure to consume
        // is logged and not thrown.
        if (mHttpResponse != null && mHttpResponse.getEntity() != null) {
            try {
                mHttpResponse.getEntity().consumeContent();
                mLogger.d("HttpEntity content is consumed.");
            } catch (IOException ex) {
                mLogger.e("consume HttpEntity error:"+ex.getMessage());
            }
        }
    }
    
    /**
     * Returns null, not an empty array, when no request has been sent.
     */
    protected Header[] getResHeaders(){
    	Header[] headers = null;
    	if(mHttpResponse!=null){
    		headers = mHttpResponse.getAllHeaders();
    	}
    	return headers;
    }
    
	/**
	 * Returns null before sendRequest. Afterwards it returns an array of every header with that
	 * name, which is empty when there is none.
	 */
	protected Header[] getResHeaders(String key) {
		Header[] headers = null;
    	if(mHttpResponse!=null){
    		headers = mHttpResponse.getHeaders(key);
    	}
    	return headers;
	}
	
    protected void checkStateCode() throws IOException {
        int stateCode = mHttpResponse.getStatusLine().getStatusCode();
        // 200 and 302 pass. Any other code, such as 404 or 301, first consumes the entity and then
        // throws an IOException with the code in its message.
        if(!Arrays.asList(succStateCode).contains(stateCode)) {
            // the entity is consumed first, so the connection is released
            consumeContent();
            throw new IOException("response state code error : "
                    + stateCode);
        }
        mLogger.d("Http response code:"+stateCode);
    }
    
    protected enum HttpMethod{
    	GET,
    	POST,
    }
}
