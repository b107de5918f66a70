/*
 * Calls six bind and login entry points, the details query and token expiry, each with a null or
 * empty argument, and checks that every call reports only the parameter error.
 */
package com.baidu.xcloud.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EntryArgumentsTest extends HostBase {

    private static final String PARAM_ERROR = "exception:The incoming parameters error";

    @Test
    public void everyEntryPointRejectsAMissingArgument() {
        Recorder oauthListener = new Recorder();
        oauth.startGenericLogin(null, API_KEY, null, oauthListener);
        oauth.startGenericLogin(activity, "", null, oauthListener);
        oauth.startExplBind(activity, API_KEY, null, null, oauthListener);
        oauth.startImplBind(activity, API_KEY, null, "third", null, oauthListener);
        oauth.startNormalize(activity, API_KEY, APP_ID, "third", "", oauthListener);
        oauth.startNewExplBind(activity, API_KEY, null, "third", null, oauthListener);
        List<String> each = Arrays.asList(PARAM_ERROR, "state:7");
        // The six OAuthListener calls each add the error and then state 7, so the expected list is
        // that pair repeated six times, twelve events in all.
        assertEquals(Collections.nCopies(6, each).stream().flatMap(List::stream).toList(), oauthListener.events);

        Recorder detailAndExpire = new Recorder();
        oauth.queryThirdBindDetails(API_KEY, "", detailAndExpire);
        oauth.queryThirdBindDetails(null, "third", detailAndExpire);
        oauth.expireToken(null, detailAndExpire);
        // These listeners get no state events, so the message appears once per call.
        assertEquals(Collections.nCopies(3, PARAM_ERROR), detailAndExpire.events);
    }
}
