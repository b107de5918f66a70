/*
 * Drives each web-login flow of oauth from start to finish against the inherited account service.
 * A test starts a flow with a Recorder as listener, and a Browser finds the dialog and its web
 * view, loads the page and submits forms as the user. The Recorder turns each callback into a
 * string, in the order it arrives. Assertions then pin the exact event order, the fields of the
 * final response and whether the dialog closed. The tests share activity, oauth and service from
 * HostBase, and every flow is awaited to an end (complete, a failure or a cancel) before its test
 * returns.
 */
package com.baidu.xcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The jobs that show a page in the login dialog; the test plays browser and user. */
public class WebJobsTest extends HostBase {

    @Test
    public void startGenericLoginLogsInOnThePage() throws Exception {
        String user = newUser();
        Recorder recorder = new Recorder();
        oauth.startGenericLogin(activity, API_KEY, null, recorder);
        Browser browser = new Browser().load();
        // A wrong password makes the service answer with its login form again rather than a
        // redirect, so the page still holds the password field and the flow stays open for the
        // next try.
        browser.submit("username", user, "password", "wrong");
        assertTrue("a wrong password shows the page again", browser.page.contains("password"));
        browser.login(user);
        // The whole order is pinned, including the events of the rejected post, so any change in
        // what the dialog reports per page load breaks this list; complete is last and follows
        // state:8.
        assertEquals(Arrays.asList("state:2", "state:3", "state:2", "state:3", "state:2", "state:2", "state:3",
                "state:8", "complete"), recorder.await("complete"));
        assertEquals(user, recorder.response.getUserName());
        // 102 is the bind type CheckBindTypeNetTask gives for a binding that is not implicit (see
        // NetTaskRulesTest), and a plain login leaves the user with no implicit binding.
        assertEquals(102, recorder.response.getBindType());
        // The service issues access tokens as "at." followed by a random UUID without dashes, so
        // only the prefix is stable.
        assertTrue(recorder.response.getAccessToken().startsWith("at."));
        // The expiry is the fixed value the service writes into the login_success fragment, passed
        // on as a string.
        assertEquals("2592000", recorder.response.getExpiresIn());
        assertFalse(browser.dialog.isShowing());
    }

    @Test
    public void startExplBindBindsTheUserWhoLogsIn() throws Exception {
        String thirdToken = newThirdAccount();
        String user = newUser();
        Recorder recorder = new Recorder();
        // Explicit binding reports state:1 before any page, which the generic login above never
        // does; logging in then binds the third token to that user.
        oauth.startExplBind(activity, API_KEY, thirdToken, null, recorder);
        new Browser().load().login(user);
        assertEquals(Arrays.asList("state:1", "state:2", "state:3", "state:2", "state:2", "state:3", "state:8",
                "complete"), recorder.await("complete"));
        assertEquals(102, recorder.response.getBindType());
        assertEquals(user, recorder.response.getUserName());

        // that user is taken now
        Recorder taken = new Recorder();
        // A new third account with the same user: the service refuses to bind a user who already
        // has a binding and redirects to its oob error, which this flow reports as "Fail to make
        // binding." followed by state:7, with no complete.
        oauth.startExplBind(activity, API_KEY, newThirdAccount(), null, taken);
        new Browser().load().login(user);
        assertEquals(Arrays.asList("state:1", "state:2", "state:3", "state:2", "state:2", "state:3",
                "exception:Fail to make binding.", "state:7"), taken.await("state:7"));
    }

    @Test
    public void startNormalizeTurnsAnImplicitBindingNormal() throws Exception {
        String thirdToken = newThirdAccount();
        String user = newUser();
        // The implicit binding is made directly on the service, and the token it returns is the
        // one the flow should hand back once normalized.
        String token = service.bind(thirdToken, user, true);
        Recorder recorder = new Recorder();
        oauth.startNormalize(activity, API_KEY, APP_ID, thirdToken, "maker", recorder);
        // The normalize page's script copies its fragment parameters into the form, so submitting
        // only the number posts them too; the service accepts a number of 6 to 15 digits and turns
        // the binding normal.
        new Browser().load().submit("number", "13800000000");
        // Only the end of the list is pinned here: complete last, with state:8 somewhere before
        // it.
        assertEquals("complete", recorder.await("complete").get(recorder.events.size() - 1));
        assertTrue(recorder.events.contains("state:8"));
        // Normalizing keeps the binding and its token, so the response carries the token returned
        // above, now with bind type 102 rather than the implicit 103.
        assertEquals(token, recorder.response.getAccessToken());
        assertEquals(user, recorder.response.getUserName());
        assertEquals(102, recorder.response.getBindType());

        // normal now: no second normalization, and no dialog for it
        ShadowDialog.reset();
        Recorder again = new Recorder();
        oauth.startNormalize(activity, API_KEY, APP_ID, thirdToken, "maker", again);
        // The binding is no longer implicit, so the flow fails right after state:1 with "Unmatched
        // bind type." and never reaches a page.
        assertEquals(Arrays.asList("state:1", "exception:Unmatched bind type.", "state:7"), again.await("state:7"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startNewExplBindReloadsForABoundUserThenCoupons() throws Exception {
        String boundElsewhere = newUser();
        // This user already holds a binding to another third account, so the service will refuse
        // to bind them again.
        service.bind(newThirdAccount(), boundElsewhere, false);
        Recorder recorder = new Recorder();
        oauth.startNewExplBind(activity, API_KEY, APP_ID, newThirdAccount(), null, recorder);
        // The service redirects this login to its "has bound" error, which matches
        // NewExplBindType's redirect action; instead of failing, the dialog shows a toast asking
        // for another account and stays open.
        Browser browser = new Browser().load().login(boundElsewhere);
        assertEquals("该百度账号已经绑定，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.dialog.isShowing());
        // The dialog has gone back to the login URL, so a fresh load lets a new user log in and
        // finish the binding.
        browser.load().login(newUser());
        recorder.await("complete");
        // Only the tail is pinned: after state:8 comes state:5, and only then complete.
        assertEquals(Arrays.asList("state:8", "state:5", "complete"),
                recorder.events.subList(recorder.events.size() - 3, recorder.events.size()));
        // The rejected first user did not end the flow: there is no state:7, the state that
        // follows each failure in these tests.
        assertFalse(recorder.events.contains("state:7"));
        assertEquals(102, recorder.response.getBindType());
        assertTrue(recorder.response.isCouponed());
    }

    @Test
    public void cancelAuthEndsAPendingOrOpenFlow() throws Exception {
        String thirdToken = newThirdAccount();
        Recorder pending = new Recorder();
        // Cancelling right after the start, before any page is loaded, still ends the flow with
        // cancel and then state:6; only those last two events are checked.
        oauth.startExplBind(activity, API_KEY, thirdToken, null, pending);
        oauth.cancelAuth(thirdToken);
        assertEquals(Arrays.asList("cancel", "state:6"), pending.await("state:6").subList(pending.events.size() - 2,
                pending.events.size()));

        Recorder open = new Recorder();
        oauth.startExplBind(activity, API_KEY, thirdToken, null, open);
        Browser browser = new Browser().load();
        // With the dialog open, cancelling by the third token ends the flow after the page events;
        // the dialog closes later, so the test polls until it is gone.
        oauth.cancelAuth(thirdToken);
        assertEquals(Arrays.asList("state:1", "state:2", "state:3", "cancel", "state:6"), open.await("state:6"));
        HostBase.await(() -> !browser.dialog.isShowing());

        Recorder generic = new Recorder();
        oauth.startGenericLogin(activity, API_KEY, null, generic);
        Browser genericBrowser = new Browser().load();
        // A generic login has no third token, so it is cancelled under the null key.
        oauth.cancelAuth(null);
        assertEquals(Arrays.asList("state:2", "state:3", "cancel", "state:6"), generic.await("state:6"));
        HostBase.await(() -> !genericBrowser.dialog.isShowing());

        Recorder back = new Recorder();
        oauth.startGenericLogin(activity, API_KEY, null, back);
        Browser backBrowser = new Browser().load();
        // Pressing back in the dialog ends the flow with the same events as a cancel, and the
        // dialog is already closed once the events are in.
        backBrowser.dialog.onBackPressed();
        assertEquals(Arrays.asList("state:2", "state:3", "cancel", "state:6"), back.await("state:6"));
        assertFalse(backBrowser.dialog.isShowing());
    }

    @Test
    public void aDialogGivesOneResultAndFailureWins() throws Exception {
        Recorder recorder = new Recorder();
        oauth.startGenericLogin(activity, API_KEY, null, recorder);
        Browser browser = new Browser().load();
        String both = service.baseUrl() + "/oauth/2.0/login_success#expires_in=1&access_token=x&oob#error=denied";
        // Calling the web view client directly feeds a finished page without loading it; this URL
        // holds both the success path and an oob error marker, and the error decides the result.
        shadowOf(browser.view).getWebViewClient().onPageFinished(browser.view, both);
        // A second, clean success for the same dialog must not produce another result.
        shadowOf(browser.view).getWebViewClient().onPageFinished(browser.view,
                service.baseUrl() + "/oauth/2.0/login_success#expires_in=1&access_token=x");
        // A back press and a cancel after the result must add nothing either.
        browser.dialog.onBackPressed();
        oauth.cancelAuth(null);
        recorder.await("state:7");
        // After the failure only one more state:3 appears, from the second page finish; no
        // complete, cancel or state:6 follows, so the dialog gives one result, and the failure
        // beats the success found in the same URL.
        assertEquals(Arrays.asList("state:2", "state:3", "state:3", "exception:Fail to make binding.", "state:7",
                "state:3"), recorder.events);
    }

    @Test
    public void onlyEnglishLocalesAskForEnglishPages() throws Exception {
        // Under the test's default qualifiers the login URL ends in &lang=en_US.
        assertTrue(openGenericLogin(activity).endsWith("&lang=en_US"));
        // A new activity is built after each setQualifiers call so that it is created with the
        // changed locale.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertFalse(openGenericLogin(Robolectric.buildActivity(Activity.class).setup().get()).contains("lang="));
        // English with another region gets no lang parameter either, so the parameter depends on
        // more than the language.
        RuntimeEnvironment.setQualifiers("en-rAU");
        assertFalse(openGenericLogin(Robolectric.buildActivity(Activity.class).setup().get()).contains("lang="));
    }

    /**
     * Starts a generic login from the given activity and reads the URL its web view last loaded.
     * It then cancels and waits for state:6 so no flow is left open, and clears the dialog record
     * so the next call finds only its own dialog.
     */
    private String openGenericLogin(Activity host) throws Exception {
        Recorder recorder = new Recorder();
        oauth.startGenericLogin(host, API_KEY, null, recorder);
        String url = shadowOf(new Browser().view).getLastLoadedUrl();
        oauth.cancelAuth(null);
        recorder.await("state:6");
        ShadowDialog.reset();
        return url;
    }
}
