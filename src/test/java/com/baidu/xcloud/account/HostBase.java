/*
 * Base class for the SDK's Robolectric tests. Before each test it makes sure one account service
 * with one registered app exists, writes the config file that points every SDK domain at that
 * service, makes a new OAuth object, grants the app's requested permissions and builds a plain
 * Activity. Recorder turns listener callbacks into ordered text events, and await runs the main
 * looper until a condition holds. Browser drives the login dialog's WebView by fetching pages
 * itself and telling the dialog's WebViewClient when each page starts and finishes.
 */
package com.baidu.xcloud.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.xcloud.account.impl.style.OAuthWebViewDlg;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.AccountService;

/**
 * The host of a test: the stand-in service (one per JVM, since the SDK caches its config), the
 * config file pointing at it, the manifest's permissions granted as at install, an Activity, and a
 * browser that plays the WebView and the user for the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostBase {

    /**
     * The app registered with the service on first setup; tests pass these keys to the SDK.
     */
    protected static final String API_KEY = "api-key-1";
    protected static final String SECRET_KEY = "secret-key-1";
    protected static final String APP_ID = "2001";

    /**
     * Static, so every test class in the JVM shares one service and the bindings it holds.
     */
    protected static AccountService service;
    /**
     * Shared by newThirdAccount and newUser, so every generated name is unique within the JVM.
     */
    private static int serial;

    protected Activity activity;
    /** Made after the config is written: the SDK reads its log switch once, when it first loads. */
    protected BaiduOAuth oauth;

    @Before
    public void setUpHost() throws Exception {
        if (service == null) {
            service = new AccountService();
            service.addApp(API_KEY, SECRET_KEY, APP_ID);
        }
        writeConfig();
        oauth = new BaiduOAuth();
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, read from the package info, as an install
        // would.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void writeConfig() throws Exception {
        // Each key becomes an element named key plus "_domain" that holds the service's base URL,
        // for example generic_domain, alongside debug_log set to true inside config.
        String[] keys = { "generic", "explbind", "implbind", "newexplbind", "explbindappid", "normalize_page",
                "normalize_api", "check_bindrlt", "check_bindtype", "query_userinfo", "expiretoken" };
        StringBuilder xml = new StringBuilder("<config><debug_log>true</debug_log>");
        for (String key : keys) {
            xml.append('<').append(key).append("_domain>").append(service.baseUrl())
                    .append("</").append(key).append("_domain>");
        }
        // The file goes to external storage as xcloudaccountcfg.xml; try-with-resources closes it
        // even if the write fails.
        try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(),
                "xcloudaccountcfg.xml"))) {
            out.write(xml.append("</config>").toString());
        }
    }

    protected static String newThirdAccount() {
        // Pre-increment, so the first name made in a JVM ends in 1, for example "third-1"; the
        // token is registered with the service, unlike "unknown-third" in the tests.
        String thirdToken = "third-" + ++serial;
        service.addThirdAccount(thirdToken);
        return thirdToken;
    }

    /** A new user whose password is its name reversed. */
    protected static String newUser() {
        String name = "user" + ++serial;
        // "user2" gets the password "2resu"; Browser.login derives the same password to log in.
        service.addUser(name, password(name));
        return name;
    }

    protected static String password(String user) {
        return new StringBuilder(user).reverse().toString();
    }

    /** Runs the main looper until the condition holds, for 20 seconds at the most. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is checked only before each pass, so a slow condition can run somewhat past
        // 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever has been posted to the main looper, so listener calls made on
            // the main thread happen; the 10 ms sleep leaves time for other threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records every callback, in order, as text. */
    public static class Recorder implements OAuthListener, BindDetailListener, IExpireListener {
        /**
         * A thread-safe list, since callbacks may come from threads other than the test's;
         * response is volatile for the same reason.
         */
        public final List<String> events = new CopyOnWriteArrayList<String>();
        public volatile BaiduOAuthResponse response;

        public void onComplete(BaiduOAuthResponse resp) {
            response = resp;
            events.add("complete");
        }

        public void onBindResult(BaiduOAuthResponse resp) {
            response = resp;
            events.add("bind");
        }

        public void onResult(boolean result) {
            events.add("result:" + result);
        }

        public void onException(String msg) {
            events.add("exception:" + msg);
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onStateChanged(int state) {
            events.add("state:" + state);
        }

        /** Waits for the event and returns all events so far. */
        public List<String> await(String event) {
            // Returns the live list, so events added later show up in it too; tests compare it
            // right after the wait.
            HostBase.await(() -> events.contains(event));
            return events;
        }
    }

    /** Plays the WebView of the dialog on screen and the user before it. */
    public static class Browser {
        public final OAuthWebViewDlg dialog;
        public final WebView view;
        public String url;
        public String page;

        public Browser() {
            // Waits until the newest dialog is a showing OAuthWebViewDlg, then finds its WebView
            // among the dialog's views.
            await(() -> ShadowDialog.getLatestDialog() instanceof OAuthWebViewDlg
                    && ShadowDialog.getLatestDialog().isShowing());
            dialog = (OAuthWebViewDlg) ShadowDialog.getLatestDialog();
            view = findWebView(dialog.getWindow().getDecorView());
        }

        /**
         * Depth-first search over the view tree; returns null when no WebView is found.
         */
        private static WebView findWebView(View view) {
            if (view instanceof WebView) {
                return (WebView) view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** Loads what the dialog last asked the WebView to load. */
        public Browser load() throws Exception {
            // Fetches, as a GET, the URL that the shadow WebView last recorded as loaded.
            return go(shadowOf(view).getLastLoadedUrl(), null);
        }

        /**
         * Fills the page's form as its script and the user would: its hidden fields, the parameters
         * after '?' in the address's fragment, then the given name and value pairs.
         */
        public Browser submit(String... fields) throws Exception {
            Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
            assertTrue("no form on " + url, action.find());
            List<String> pairs = new ArrayList<String>();
            Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
            while (hidden.find()) {
                pairs.add(hidden.group(1));
                // The &amp; entity is unescaped last, so "&amp;lt;" becomes the text "&lt;"
                // instead of "<".
                pairs.add(hidden.group(2).replace("&lt;", "<").replace("&quot;", "\"").replace("&amp;", "&"));
            }
            String ref = new URL(url).getRef();
            if (ref != null && ref.contains("?")) {
                for (String pair : ref.substring(ref.indexOf('?') + 1).split("&")) {
                    // Splits at the first '=' only, so a value may itself contain '='; each pair
                    // must have one.
                    String[] kv = pair.split("=", 2);
                    pairs.add(URLDecoder.decode(kv[0], "UTF-8"));
                    pairs.add(URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            pairs.addAll(Arrays.asList(fields));
            StringBuilder body = new StringBuilder();
            // Items are taken two at a time as name and value, so fields must be given in pairs.
            for (int i = 0; i < pairs.size(); i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pairs.get(i + 1), "UTF-8"));
            }
            // The form's action is resolved against the current page URL, so a relative action
            // works.
            return go(new URL(new URL(url), action.group(1)).toString(), body.toString());
        }

        /** Logs in on the page shown. */
        public Browser login(String user) throws Exception {
            return submit("username", user, "password", password(user));
        }

        /** Requests the address, following redirects, and tells the dialog's client as a WebView does. */
        private Browser go(String address, String form) throws Exception {
            WebViewClient client = shadowOf(view).getWebViewClient();
            HttpURLConnection conn;
            while (true) {
                url = address;
                // Called on each hop, redirects included, as a WebView would, so the dialog's
                // client sees every URL.
                client.onPageStarted(view, url, null);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setInstanceFollowRedirects(false);
                if (form != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Only a 302 is followed; any other status ends the loop.
                if (conn.getResponseCode() != 302) {
                    break;
                }
                address = conn.getHeaderField("Location");
                // The form is posted only to the first address; after a redirect the request is a
                // plain GET.
                form = null;
            }
            try (InputStream in = conn.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // onPageFinished is called only for the final URL.
            client.onPageFinished(view, url);
            return this;
        }
    }
}
