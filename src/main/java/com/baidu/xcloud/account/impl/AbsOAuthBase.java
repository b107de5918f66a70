/*
 * Runs one authorization flow as a template. Each subclass supplies a request type, a style that
 * carries it out and a listener chain, and `start()` chooses the thread. If `runInUi()` is true,
 * the instance is posted to a static handler bound to the main looper. Otherwise the flow runs on
 * the current thread when that thread is already off the UI thread, or on a new thread when it is
 * not. Before handing work to the style, `startAuth()` consults the shared `CancelManager` under
 * the third token, or the generic key when there is none.
 */
package com.baidu.xcloud.account.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.xcloud.account.OAuthListener;
import com.baidu.xcloud.account.common.MiscUtils;
import com.baidu.xcloud.account.impl.listener.IAuthListener;
import com.baidu.xcloud.account.impl.model.ThirdInfo;
import com.baidu.xcloud.account.impl.style.IAuthStyle;
import com.baidu.xcloud.account.impl.type.IAuthType;
import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.List;

abstract class AbsOAuthBase {

    /**
     * Static, so it is shared by every instance and by the nested handler.
     */
    private static final IAccountLogger mLogger = AccountLoggerFactory.getLogger(AbsOAuthBase.class.getSimpleName());

    /**
     * Created when the class loads and bound to the main looper, so messages posted from any
     * thread are handled on the main thread.
     */
    private static OAuthHandler mHandler = new OAuthHandler(Looper.getMainLooper());

    /**
     * Handed to the style's `startAuth`.
     */
    protected Context context;

    /**
     * Filled from `ThirdInfo` by the second constructor, or assigned directly by subclasses before
     * `start()`.
     */
    protected String apiKey;
    protected String secretKey;
    protected String appId;

    protected List<String> permsList;
    protected String accessToken;
    protected String accessTokenNew;

    /**
     * Also serves as the cancel-flag key once the type returns it.
     */
    protected String thirdToken;
    protected String manu;

    protected String devId;

    protected String preAccessToken;
    protected String preApiKey;
    protected String preAppId;

    /**
     * The caller's receiver; each subclass wraps it inside its listener chain.
     */
    protected OAuthListener oauthListener;
    /**
     * Shared registry that is checked before the style starts and is passed on to the style.
     */
    protected CancelManager mCancelManager;

    /**
     * Leaves the credentials null; subclasses that use this constructor set the ones they need.
     */
    AbsOAuthBase(Context context, CancelManager cancelManager) {
        this.context = context;
        this.mCancelManager = cancelManager;
    }

    /**
     * Reads all four credentials from `thirdInfo`, so `thirdInfo` must not be null.
     */
    AbsOAuthBase(Context context, ThirdInfo thirdInfo, CancelManager cancelManager) {
        this.context = context;
        this.appId = thirdInfo.getAppId();
        this.apiKey = thirdInfo.getApiKey();
        this.thirdToken = thirdInfo.getThirdToken();
        this.secretKey = thirdInfo.getSecretKey();
        this.mCancelManager = cancelManager;
    }

    /**
     * Each factory is called once per `startAuth()`, so every run gets fresh type, style and
     * listener objects.
     */
    abstract IAuthType createType();

    abstract IAuthStyle createStyle();

    abstract IAuthListener createListener();

    /**
     * True sends `startAuth()` through the main-thread handler; false keeps it off the UI thread.
     */
    abstract boolean runInUi();

    public final void start() {
        if (runInUi()) {
            sendAuthPageMessage(this);
        } else if (!MiscUtils.isInUi()) {
            mLogger.v("using previous non-ui thread to start auth.");
            startAuth();
        } else {
            // Reached only when called on the UI thread for a flow that must not run there, so the
            // work is moved to a fresh thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mLogger.v("creating non-ui thread to start auth.");
                    startAuth();
                }

            }).start();
        }
    }

    private void startAuth() {
        // The type is created first because the cancel key below comes from its third token.
        final IAuthType authType = createType();
        final IAuthStyle authStyle = createStyle();
        final IAuthListener authListener = createListener();
        // auths without a third token share the generic cancel flag
        String cancelFlagKey = authType.getThirdToken() == null ? CancelManager.GENERIC_CANCEL_FLAG_KEY : authType
                                     .getThirdToken();
        // A cancel recorded before the flow begins stops it here. `cleanCancelFlag` removes one
        // registration (the entry is dropped at zero), and the listener gets `onCancel` instead of
        // a start.
        if (mCancelManager.checkCancel(cancelFlagKey)) {
            mCancelManager.cleanCancelFlag(cancelFlagKey);
            authListener.onCancel();
        } else {
            // The style also receives the cancel manager, so it can consult the same flag while
            // the flow is running.
            authStyle.startAuth(context, authType, authListener, mCancelManager);
        }
    }

    private static void sendAuthPageMessage(Object authObj) {
        // The instance itself travels as `msg.obj`, and the handler calls `startAuth()` on it on
        // the main thread.
        Message msg = mHandler.obtainMessage(OAuthHandler.MSG_START_AUTHPAGE);
        msg.obj = authObj;
        mHandler.sendMessage(msg);
    }

    private static class OAuthHandler extends Handler {

        private static final int MSG_START_AUTHPAGE = 101;

        public OAuthHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            mLogger.v("received message. what:" + msg.what);
            switch (msg.what) {
            case MSG_START_AUTHPAGE:
                // Messages whose object is not an `AbsOAuthBase` are ignored.
                if (msg.obj != null && (msg.obj instanceof AbsOAuthBase)) {
                    mLogger.v("using ui thread to start auth.");
                    ((AbsOAuthBase) msg.obj).startAuth();
                }
                break;
            default:
                break;
            }
        }

    }
}
