/*
 * Turns a completed third-party authorization into an access token. On onComplete it runs
 * CheckBindRltNetTask with the API key and third token, adds "access_token" and "expires_in" to
 * the Bundle, and passes the Bundle to the wrapped listener. Network work is moved to a new thread
 * when MiscUtils.isInUi() reports the UI thread. Cancel, exception and state callbacks pass
 * straight through.
 */
package com.baidu.xcloud.account.impl.listener;

import android.os.Bundle;

import com.baidu.xcloud.account.ErrorMsg;
import com.baidu.xcloud.account.common.MiscUtils;
import com.baidu.xcloud.account.impl.model.ThirdBindResult;
import com.baidu.xcloud.account.net.CheckBindRltNetTask;

import java.io.IOException;

public class GetAccessTokenListener implements IAuthListener {

    private final IAuthListener listener;
    private final String apiKey;
    private final String thirdToken;

    public GetAccessTokenListener(String apiKey, String thirdToken, IAuthListener listener) {
        this.apiKey = apiKey;
        this.thirdToken = thirdToken;
        this.listener = listener;
    }

    @Override
    public void onException(String msg) {
        if (listener != null) {
            listener.onException(msg);
        }
    }

    @Override
    public void onComplete(final Bundle values) {
        if (listener != null) {
            // The network task blocks, so on the UI thread it runs on a new plain Thread, and the
            // wrapped listener is then called from that thread rather than the UI thread.
            if(MiscUtils.isInUi()) {
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        getAccessToken(values);
                    }
                }).start();
            } else {
                getAccessToken(values);
            }
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Both checks, a valid third token and a bound one, must pass before any token is written;
     * either failure, like any IOException from the task, becomes onException with
     * FAIL_GET_RESPONSE.
     */
    private void getAccessToken(Bundle values) {
        try {
            CheckBindRltNetTask netTask = new CheckBindRltNetTask(apiKey, thirdToken);
            ThirdBindResult result = netTask.execute();

            if (!result.isValidThird()) {
                throw new IOException("invalid third token");
            } if (!result.isBound()) {
                throw new IOException("unbound third token");
            }

            // A null Bundle is replaced so the result can still carry the token fields.
            if (values == null) {
                values = new Bundle();
            }
            values.putString("access_token", result.getAccessToken());
            values.putString("expires_in", result.getExpireIn());

            listener.onComplete(values);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onException(ErrorMsg.FAIL_GET_RESPONSE);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
