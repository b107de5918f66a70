/*
 * Launched with an API key, a secret key and a third-party token in its Intent, the Activity
 * starts a background implicit bind and, once that completes, queries the same token's bind
 * details through the same OAuth object. Each callback prints a line, and flowEnded turns true on
 * whichever callback ends the flow, so a host can poll it from another thread.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.xcloud.account.BaiduOAuth;
import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.BindDetailListener;
import com.baidu.xcloud.account.OAuthListener;

/**
 * An app's Activity: binds a third-party account in the background, then asks for its bind
 * details, printing every callback.
 */
public class ExampleActivity extends Activity {

    /**
     * Intent extra names; the host must fill all three before the Activity is created, because
     * onCreate reads them at once.
     */
    public static final String EXTRA_API_KEY = "api_key";
    public static final String EXTRA_SECRET_KEY = "secret_key";
    public static final String EXTRA_THIRD_TOKEN = "third_token";

    /** Set by the last callback of the flow. */
    public volatile boolean flowEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String apiKey = getIntent().getStringExtra(EXTRA_API_KEY);
        final String thirdToken = getIntent().getStringExtra(EXTRA_THIRD_TOKEN);
        final BaiduOAuth oauth = new BaiduOAuth();
        // The fifth argument is null here; BindJobsTest passes a text value such as "dev-1" in its
        // place and gets the same binding back.
        oauth.startImplBind(this, apiKey, getIntent().getStringExtra(EXTRA_SECRET_KEY), thirdToken, null,
                new OAuthListener() {
                    public void onComplete(BaiduOAuthResponse resp) {
                        print("onComplete", resp);
                        // The details query starts only after the bind completes, and it reuses
                        // apiKey and thirdToken, which were captured as final locals.
                        oauth.queryThirdBindDetails(apiKey, thirdToken, new BindDetailListener() {
                            public void onBindResult(BaiduOAuthResponse response) {
                                print("onBindResult", response);
                                flowEnded = true;
                            }

                            public void onException(String msg) {
                                System.out.println("bind details onException: " + msg);
                                flowEnded = true;
                            }
                        });
                    }

                    // Unlike the nested listener, this does not set flowEnded; ending the flow is
                    // left to onStateChanged.
                    public void onException(String msg) {
                        System.out.println("onException: " + msg);
                    }

                    public void onCancel() {
                        System.out.println("onCancel");
                    }

                    public void onStateChanged(int state) {
                        System.out.println("onStateChanged: " + state);
                        // The |= keeps flowEnded true once it is set, so a later state change
                        // cannot clear it.
                        flowEnded |= state == BaiduOAuth.STATE_CANCEL || state == BaiduOAuth.STATE_EXCEPTION;
                    }
                });
    }

    private static void print(String callback, BaiduOAuthResponse resp) {
        System.out.println(callback + ": bind type " + resp.getBindType() + ", access token "
                + resp.getAccessToken() + ", user id " + resp.getUserId() + ", user name " + resp.getUserName()
                + ", refresh token " + resp.getRefreshToken());
    }
}
