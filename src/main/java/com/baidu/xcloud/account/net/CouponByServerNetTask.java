/*
 * Sends a coupon request to a fixed PCS endpoint with the access token, serial, device model and
 * enc value. It also sends a check flag: 1 asks whether the coupon can be claimed and 0 claims it.
 * The response body comes back as raw text.
 */
package com.baidu.xcloud.account.net;

import android.os.Build;

import java.io.IOException;

/**
 * server插入优惠券
 *
 */

public class CouponByServerNetTask extends AbsNetTask{

    /** 注册 */
    private static final String COUPON_BYSERVER_REG = "0";
    /** 判定是否可获取礼品卷 check*/
    private static final String COUPON_BYSERVER_CHECK = "1";

    /** method参数:注册*/
    private static final String VAL_METHOD_REGISTER = "register";
    
    /**
     * @param accesstoken
     * @param sn
     * @param enc
     */
    public CouponByServerNetTask(String accesstoken, String sn, String enc) {
        super("https://pcs.baidu.com/rest/2.0/pcs/coupon", HttpMethod.GET);
        addReqParams("access_token", accesstoken);
        addReqParams("method",VAL_METHOD_REGISTER);
        addReqParams("type", "imei");
        addReqParams("sn", sn);
        addReqParams("model", Build.MODEL);
        addReqParams("enc", enc);
    }

    /**
     * Each of these two methods appends a check parameter to the instance's list. Calling both, or
     * one twice, on the same instance therefore sends every check value added so far.
     */
    public String queryExpantion() throws  IOException {
        //判断是否是领取流量卷
        addReqParams("check",COUPON_BYSERVER_CHECK);
        return execute();
    }

    public String doExpantion() throws  IOException {
        //流量领取时
        addReqParams("check",COUPON_BYSERVER_REG);
        return execute();
    }

    @Override
    public String execute() throws IOException {
        sendRequest();
        checkStateCode();
        // The reply is not parsed: any 200 or 302 reply with a non-empty body is returned as it
        // is.
        return getResContent();
    }
}
