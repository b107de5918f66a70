/*
 * Runs the bind details query, the implicit and explicit binds and token expiry through the SDK's
 * OAuth entry points against HostBase's account service, and reads each outcome from a Recorder's
 * events. When a test needs a token that is already bound, it makes the binding directly on the
 * service first.
 */
package com.baidu.xcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.baidu.xcloud.account.common.ConfigUtil;
import com.baidu.xcloud.account.net.QueryUserInfoNetTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The jobs that need no web page, through BaiduOAuth against the stand-in service. */
public class BindJobsTest extends HostBase {

    /**
     * The query reports only through onBindResult, so exactly one "bind" event is expected, and
     * its response is returned.
     */
    private BaiduOAuthResponse details(String thirdToken) {
        Recorder recorder = new Recorder();
        oauth.queryThirdBindDetails(API_KEY, thirdToken, recorder);
        assertEquals(Arrays.asList("bind"), recorder.await("bind"));
        return recorder.response;
    }

    @Test
    public void queryThirdBindDetailsTellsTheBinding() {
        String explicit = newThirdAccount();
        String user = newUser();
        String token = service.bind(explicit, user, false);
        // Clearing the log first limits the check below to what this query logs.
        ShadowLog.clear();
        BaiduOAuthResponse response = details(explicit);
        assertTrue(ShadowLog.getLogsForTag("AccountSdk").stream().noneMatch(log -> log.msg.contains(token)));
        assertEquals(102, response.getBindType());
        assertEquals(token, response.getAccessToken());
        assertEquals(user, response.getUserName());
        assertNotNull(response.getUserId());
        // An explicit binding's details carry an access token but no refresh token.
        assertNull(response.getRefreshToken());

        String implicit = newThirdAccount();
        service.bind(implicit, newUser(), true);
        assertEquals(103, details(implicit).getBindType());

        // A fresh third account that was never bound gives 101 and no token.
        BaiduOAuthResponse unbound = details(newThirdAccount());
        assertEquals(101, unbound.getBindType());
        assertNull(unbound.getAccessToken());

        Recorder invalid = new Recorder();
        oauth.queryThirdBindDetails(API_KEY, "unknown-third", invalid);
        // This waits for one event rather than a fixed text, because the failure message may go on
        // after its fixed start.
        HostBase.await(() -> invalid.events.size() == 1);
        assertTrue(invalid.events.get(0).startsWith("exception:Fail to query third bind details."));
    }

    @Test
    public void startImplBindBindsInTheBackgroundOnce() {
        String thirdToken = newThirdAccount();
        Recorder first = new Recorder();
        oauth.startImplBind(activity, API_KEY, SECRET_KEY, thirdToken, null, first);
        // Unlike the details query, the bind listener also sees state events, here 1 and then 4
        // before completion.
        assertEquals(Arrays.asList("state:1", "state:4", "complete"), first.await("complete"));
        assertEquals(103, first.response.getBindType());
        assertNotNull(first.response.getAccessToken());
        assertNotNull(first.response.getRefreshToken());
        assertTrue(first.response.getUserName().startsWith("implicit_"));

        // now bound: the same user and token come back without a new binding
        Recorder again = new Recorder();
        // Binding the same third token again, with a text value in the fifth argument, returns the
        // existing user and token instead of making a new binding.
        oauth.startImplBind(activity, API_KEY, SECRET_KEY, thirdToken, "dev-1", again);
        assertEquals(Arrays.asList("state:1", "state:4", "complete"), again.await("complete"));
        assertEquals(first.response.getUserId(), again.response.getUserId());
        assertEquals(first.response.getAccessToken(), again.response.getAccessToken());
        assertEquals(103, again.response.getBindType());

        Recorder wrongSecret = new Recorder();
        oauth.startImplBind(activity, API_KEY, "wrong", newThirdAccount(), null, wrongSecret);
        // A wrong secret fails after state 4, and state 7 follows the exception, so waiting on
        // state 7 collects the whole sequence.
        assertEquals(Arrays.asList("state:1", "state:4", "exception:Fail to make binding.", "state:7"),
                wrongSecret.await("state:7"));
    }

    @Test
    public void startExplBindOnABoundTokenCompletesWithoutDialog() {
        String thirdToken = newThirdAccount();
        String user = newUser();
        service.bind(thirdToken, user, false);
        Recorder bound = new Recorder();
        oauth.startExplBind(activity, API_KEY, thirdToken, null, bound);
        assertEquals(Arrays.asList("state:1", "state:4", "complete"), bound.await("complete"));
        assertEquals(user, bound.response.getUserName());
        assertEquals(102, bound.response.getBindType());
        // A token that is already bound completes without any dialog being shown.
        assertNull(ShadowDialog.getLatestDialog());

        Recorder invalid = new Recorder();
        oauth.startExplBind(activity, API_KEY, "unknown-third", null, invalid);
        // An unknown token fails right after state 1, with no state 4.
        assertEquals(Arrays.asList("state:1", "exception:Fail to query third bind details.", "state:7"),
                invalid.await("state:7"));
    }

    @Test
    public void expireTokenEndsALiveToken() throws Exception {
        String token = service.bind(newThirdAccount(), newUser(), false);
        // A non-null user id from the user info request shows that the token is live before it is
        // expired.
        assertNotNull(new QueryUserInfoNetTask(token).execute().getUserId());
        Recorder live = new Recorder();
        oauth.expireToken(token, live);
        assertEquals(Arrays.asList("result:true"), live.await("result:true"));
        assertNull(new QueryUserInfoNetTask(token).execute().getUserId());

        Recorder dead = new Recorder();
        oauth.expireToken(token, dead);
        // Expiring an already expired token reports false instead of an exception.
        assertEquals(Arrays.asList("result:false"), dead.await("result:false"));
    }

    @Test
    public void configFileSetsDomainsAndLog() {
        assertEquals(service.baseUrl() + "/rest/2.0/passport/auth/expireSession", ConfigUtil.getExpireTokenUrl());
        // Each URL is the domain written by HostBase.writeConfig plus a fixed path; the check bind
        // result URL keeps a trailing '?'.
        assertEquals(service.baseUrl() + "/xcloud/1.0/authorize?", ConfigUtil.getCheckBindRltUrl());
        assertTrue(ConfigUtil.isOpenLog());
        ShadowLog.clear();
        details(newThirdAccount());
        // With debug_log set to true in the config, the request URL is logged at INFO level under
        // the AccountSdk tag.
        assertTrue(ShadowLog.getLogsForTag("AccountSdk").stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.startsWith("[NetTask]request url:" + service.baseUrl())));
    }
}
