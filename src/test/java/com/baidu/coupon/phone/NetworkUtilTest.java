/*
 * Checks NetworkUtil.getProxy against the JVM's http proxy properties while Robolectric fakes the
 * active network type; each test saves and restores those properties so that other tests see them
 * unchanged.
 */
package com.baidu.coupon.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /**
     * Read when JUnit builds the test instance, that is before each test, so restoreProxy puts
     * back the values from before that test.
     */
    private final String host = System.getProperty("http.proxyHost");
    private final String port = System.getProperty("http.proxyPort");

    @After
    public void restoreProxy() {
        restore("http.proxyHost", host);
        restore("http.proxyPort", port);
    }

    private static void restore(String key, String value) {
        // A property that was absent is cleared, since setProperty cannot take a null value.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static Context onNetwork(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type the active one, so getProxy sees mobile or
        // WiFi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        return context;
    }

    @Test
    public void proxyIsGivenOffWifiOnly() {
        System.setProperty("http.proxyHost", "proxy.local");
        System.setProperty("http.proxyPort", "8080");
        assertEquals("proxy.local:8080", NetworkUtil.getProxy(onNetwork(ConnectivityManager.TYPE_MOBILE)));
        // The same properties give "host:port" on mobile and empty text on WiFi.
        assertEquals("", NetworkUtil.getProxy(onNetwork(ConnectivityManager.TYPE_WIFI)));
    }

    @Test
    public void noProxyGivesEmptyText() {
        System.clearProperty("http.proxyHost");
        assertEquals("", NetworkUtil.getProxy(onNetwork(ConnectivityManager.TYPE_MOBILE)));
    }
}
