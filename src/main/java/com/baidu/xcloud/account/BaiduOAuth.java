/*
 * Public entry point for third-party login and binding; every method reports results only through
 * a listener, never by return value. Each start method wraps the caller's OAuthListener, checks
 * its arguments and, on failure, sends ErrorMsg.PARAM_ERROR and returns. Otherwise it initialises
 * a cancel flag in OAuthCenter, keyed by the third-party token in the bind flows, then hands the
 * matching do* call to OAuthCenter, mostly inside a Runnable passed to execute. cancelAuth takes
 * that same token, and expireToken and queryThirdBindDetails follow the same wrap, check and
 * execute pattern.
 */
package com.baidu.xcloud.account;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.xcloud.account.common.MiscUtils;
import com.baidu.xcloud.account.impl.CancelManager;
import com.baidu.xcloud.account.impl.OAuthCenter;
import com.baidu.xcloud.account.impl.model.ExpireResult;
import com.baidu.xcloud.account.impl.model.ThirdInfo;
import com.baidu.xcloud.account.listener.GuardBindDetailListener;
import com.baidu.xcloud.account.listener.GuardIExpireListener;
import com.baidu.xcloud.account.listener.GuardOAuthListener;
import com.baidu.xcloud.account.listener.TaskCouponListener;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <br>功能简述: BaiduOAuth是SDK主入口，用于调用第三方登录绑定
 */
public class BaiduOAuth {

    /**
     * Within this class only expireToken's IOException path writes to this logger.
     */
    private static final IAccountLogger mLogger = AccountLoggerFactory.getLogger(BaiduOAuth.class.getSimpleName());

    /**
     * Every operation delegates to this object; the cancel flags set by the start methods are
     * stored through it, not in BaiduOAuth.
     */
    private OAuthCenter mOAuthCenter = OAuthCenter.getInstance();

    /**
     * Default scopes used when a caller passes a null or empty perms list; startImplBind and
     * startNormalize take no perms at all.
     */
    private String[] mDefaultPerms = { "basic", "netdisk" };

    public static final int STATE_CHECK_TOKEN = 1;

    public static final int STATE_PAGE_STARTED = 2;

    public static final int STATE_PAGE_FINISHED = 3;

    public static final int STATE_LOGIN_INBACK = 4;

    public static final int STATE_START_COUPON = 5;

    public static final int STATE_CANCEL = 6;

    public static final int STATE_EXCEPTION = 7;

    public static final int STATE_LOGIN_SUCCESS = 8;

    /**
     * 通过第三方发起通用登录
     * @param activity Activity
     * @param apiKey 分配的apiKey
     * @param perms apiKey对应的权限列表
     * @param oAuthListener 网络请求结果异步回调接口
     */
    public void startGenericLogin(final Activity activity, final String apiKey, List<String> perms,
            OAuthListener oAuthListener) {

        // Arrays.asList gives a fixed-size list backed by mDefaultPerms, unlike the copied
        // ArrayList built in the bind methods.
        if (null == perms || perms.size() == 0) {
            perms = Arrays.asList(mDefaultPerms);
        }

        // Wrapping comes before validation, so even PARAM_ERROR goes through the guard rather than
        // straight to the caller's listener.
        final OAuthListener listener = new GuardOAuthListener(oAuthListener);

        if (!MiscUtils.isValidArgs(activity, apiKey)) {
            listener.onException(ErrorMsg.PARAM_ERROR);
            return;
        }

        // With no third-party token here, the fixed GENERIC_CANCEL_FLAG_KEY is used, and
        // doGenericLogin is called directly rather than through execute.
        mOAuthCenter.initCancelFlag(CancelManager.GENERIC_CANCEL_FLAG_KEY);
        mOAuthCenter.doGenericLogin(activity, apiKey, perms, listener);
    }

    /**
     * 通过第三方发起账号登录绑定
     * @param context Context
     * @param apiKey 分配的apiKey
     * @param thirdToken 第三方access token
     * @param perms apiKey对应的权限列表
     * @param oAuthListener 网络请求结果异步回调接口
     */
    public void startExplBind(final Context context, final String apiKey, final String thirdToken,
            List<String> perms, OAuthListener oAuthListener) {
        // A new ArrayList holds a copy of the defaults, while a non-empty caller list is passed on
        // as is.
        final List<String> permsList;
        if (null == perms || perms.size() == 0) {
            permsList = new ArrayList<String>();
            permsList.addAll(Arrays.asList(mDefaultPerms));
        } else {
            permsList = perms;
        }

        final OAuthListener listener = new GuardOAuthListener(oAuthListener);

        if (!MiscUtils.isValidArgs(context, apiKey, thirdToken)) {
            listener.onException(ErrorMsg.PARAM_ERROR);
            return;
        }

        // The flag keyed by thirdToken is initialised on the calling thread before the Runnable is
        // queued; cancelAuth(thirdToken) uses the same key.
        mOAuthCenter.initCancelFlag(thirdToken);
        mOAuthCenter.execute(new Runnable() {
            @Override
            public void run() {
                // Only apiKey and thirdToken are set; the secretKey and appId slots of ThirdInfo
                // stay null in this flow.
                mOAuthCenter.doExplBind(context, new ThirdInfo(apiKey, null, null, thirdToken), permsList,
                        listener);
            }
        });
    }

    /**
     * 通过第三方发起无缝登录绑定
     * @param context Context
     * @param apiKey 分配的apiKey
     * @param secretKey 分配的secretKey
     * @param thirdToken 第三方access token
     * @param devId 设备Id。 如果传null，默认为imei
     * @param oAuthListener 网络请求结果异步回调接口
     */
    public void startImplBind(final Context context, final String apiKey, final String secretKey,
            final String thirdToken, final String devId, OAuthListener oAuthListener) {
        final OAuthListener listener = new GuardOAuthListener(oAuthListener);
        if (!MiscUtils.isValidArgs(context, apiKey, secretKey, thirdToken)) {
            listener.onException(ErrorMsg.PARAM_ERROR);
            return;
        }

        mOAuthCenter.initCancelFlag(thirdToken);
        final String deviceId;
        // TextUtils.isEmpty is true for both null and "", so either falls back to the telephony
        // device id, read before the Runnable is queued.
        if (TextUtils.isEmpty(devId)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } else {
            deviceId = devId;
        }
        mOAuthCenter.execute(new Runnable() {
            @Override
            public void run() {
                // Only this flow fills the secretKey slot, and it sends a device id instead of a
                // permission list.
                mOAuthCenter.doImplBind(context, new ThirdInfo(apiKey, secretKey, null, thirdToken), deviceId,
                        listener);
            }
        });
    }

    /**
     * 通过第三方发起标准化登录绑定
     * @param activity Activity
     * @param apiKey 分配的apiKey
     * @param appId 分配的appId
     * @param thirdToken 第三方access token
     * @param manufecture 硬件供应商名字
     */
    public void startNormalize(final Activity activity, final String apiKey, final String appId,
            final String thirdToken, final String manufecture, OAuthListener oAuthListener) {
        final OAuthListener listener = new GuardOAuthListener(oAuthListener);

        // Five values are checked, including the manufacturer name, which reaches doNormalize as
        // its own argument rather than inside ThirdInfo.
        if (!MiscUtils.isValidArgs(activity, appId, apiKey, thirdToken, manufecture)) {
            listener.onException(ErrorMsg.PARAM_ERROR);
            return;
        }
        mOAuthCenter.initCancelFlag(thirdToken);
        mOAuthCenter.execute(new Runnable() {
            @Override
            public void run() {
                mOAuthCenter.doNormalize(activity, new ThirdInfo(apiKey, null, appId, thirdToken), manufecture,
                        listener);
            }
        });
    }

    /**
     * 通过第三方发起账号登录绑定
     * @param context Context
     * @param apiKey 分配的apiKey
     * @param appId 分配的appId
     * @param thirdToken 第三方access token
     * @param perms apiKey对应的权限列表
     * @param oAuthListener 网络请求结果异步回调接口
     */
    public void startNewExplBind(final Context context, final String apiKey, final String appId,
            final String thirdToken, List<String> perms, OAuthListener oAuthListener) {
        final List<String> permsList;
        if (null == perms || perms.size() == 0) {
            permsList = new ArrayList<String>();
            permsList.addAll(Arrays.asList(mDefaultPerms));
        } else {
            permsList = perms;
        }

        // PARAM_ERROR goes to guardListener directly, so validation failures never pass through
        // the TaskCouponListener built below.
        OAuthListener guardListener = new GuardOAuthListener(oAuthListener);
        if (!MiscUtils.isValidArgs(context, appId, apiKey, thirdToken)) {
            guardListener.onException(ErrorMsg.PARAM_ERROR);
            return;
        }
        mOAuthCenter.initCancelFlag(thirdToken);
        // 用任务活动回调包装guardListener
        final OAuthListener listener = new TaskCouponListener(context, guardListener);
        mOAuthCenter.execute(new Runnable() {
            @Override
            public void run() {
                // Of the start methods, only this one hands OAuthCenter a TaskCouponListener,
                // built with the Context.
                mOAuthCenter.doNewExplBind(context, new ThirdInfo(apiKey, null, appId, thirdToken), permsList,
                        listener);
            }
        });
    }

    /**
     * 取消授权
     * @param thirdToken 第三方access token
     */
    public void cancelAuth(String thirdToken) {
        // No argument check is made; the token matches a flag only when it equals the thirdToken a
        // bind method passed to initCancelFlag.
        mOAuthCenter.cancelAuth(thirdToken);
    }

    /**
     * 使token过期
     * @param token 第三方access token
     * @param expireListener 结果回调接口, 其中boolean是过期结果.
     */
    public void expireToken(final String token, IExpireListener expireListener) {
        final IExpireListener listener = new GuardIExpireListener(expireListener);
        // A null or "" token gets PARAM_ERROR synchronously on the caller's thread; a non-empty
        // one goes to execute.
        if (TextUtils.isEmpty(token)) {
            listener.onException(ErrorMsg.PARAM_ERROR);
            return;
        }
        mOAuthCenter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExpireResult result = mOAuthCenter.expireToken(token);
                    // A null ExpireResult is reported as onResult(false), the same as a failed
                    // expiry, so the listener cannot tell the two apart.
                    if (result != null) {
                        listener.onResult(result.getResult());
                    } else {
                        listener.onResult(false);
                    }
                } catch (IOException e) {
                    mLogger.e(e.getMessage());
                    e.printStackTrace();
                    listener.onException(ErrorMsg.FAIL_EXPIRE_TOKEN);
                }
            }
        });
    }

    /**
     * 查询第三方账号绑定详情
     * @param apiKey 分配的apiKey
     * @param thirdToken 第三方access token
     * @param bindDetailListener 网络请求结果异步回调接口
     */
    public void queryThirdBindDetails(final String apiKey, final String thirdToken,
            BindDetailListener bindDetailListener) {
        final BindDetailListener listener = new GuardBindDetailListener(bindDetailListener);
        if (!MiscUtils.isValidArgs(apiKey, thirdToken)) {
            listener.onException(ErrorMsg.PARAM_ERROR);
            return;
        }
        mOAuthCenter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaiduOAuthResponse response = mOAuthCenter.queryThirdBindDetails(new ThirdInfo(apiKey, null, null,
                            thirdToken));
                    listener.onBindResult(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception text is appended right after the period, so a message
                    // "timeout" yields "Fail to query third bind details.timeout".
                    listener.onException(ErrorMsg.FAIL_QUERY_THIRDDETAILS + e.getMessage());
                }
            }
        });
    }

}
