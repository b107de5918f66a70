/*
 * Checks the exact load URL each auth type builds on the service's base URL: the path, the
 * parameter order, the percent-encoding of values and scopes joined with '+'.
 */
package com.baidu.xcloud.account.impl.type;

import static org.junit.Assert.assertEquals;

import com.baidu.xcloud.account.HostBase;

import org.junit.Test;

import java.util.Arrays;

public class AuthTypeUrlTest extends HostBase {

    @Test
    public void eachTypeBuildsItsQueryOnItsBase() {
        String base = service.baseUrl();
        assertEquals(base + "/oauth/2.0/authorize?client_id=k&display=mobile&response_type=token"
                + "&redirect_uri=oob&from=xcloud&scope=basic+netdisk",
                new GenericLoginType("k", Arrays.asList("basic", "netdisk")).getLoadUrl());
        // The third token "t&x" is encoded as t%26x so that its '&' cannot split the query.
        assertEquals(base + "/xcloud/1.0/authorize?client_id=k&display=mobile&response_type=token"
                + "&redirect_uri=oob&third_access_token=t%26x&scope=basic",
                new ExplBindType("k", "t&x", Arrays.asList("basic")).getLoadUrl());
        // a device without an id sends no devid
        assertEquals(base + "/xcloud/1.0/token?grant_type=client_credentials&client_id=k&client_secret=s"
                + "&third_access_token=t", new ImplBindType("k", "s", "t", null).getLoadUrl());
    }

    @Test
    public void normalizePageKeepsItsQuestionMarkAndSignsTheKey() {
        // Here the query sits after a '?' inside the fragment, where the service's normalize page
        // reads it with its own script. The service accepts client_sign only when it equals the
        // MD5 hex of a registered api key, and quota=2048 comes from no argument.
        assertEquals(service.baseUrl() + "/index.html#mobile/addnumber?"
                + "client_sign=acbd18db4cc2f85cedef654fccc4a4d8&access_token=a&manu=m&quota=2048"
                + "&media_type=2001&media_access_token=t",
                new NormalizeType("foo", "2001", "a", "t", "m").getLoadUrl());
    }

    @Test
    public void newExplBindGivesTheSameUrlTwiceAndRedirectsToIt() {
        NewExplBindType type = new NewExplBindType("k", "2001", "t", Arrays.asList("basic", "netdisk"));
        String url = type.getLoadUrl();
        assertEquals(service.baseUrl() + "/xcloud/1.0/authorize?client_id=k&display=mobile&response_type=token"
                + "&redirect_uri=oob&third_access_token=t&show_passport_reg=1&bd_is_explicit=1"
                + "&scope=basic+netdisk", url);
        // Nothing random goes into the URL, so a second call gives the same string.
        assertEquals(url, type.getLoadUrl());
        // The redirect action points back at that same URL, keyed by the error the service sends
        // when the user is already bound; this is what lets WebJobsTest's dialog reload instead of
        // failing.
        assertEquals(url, type.getPageRedirActions().get(0).getUrlRedir());
        assertEquals("the+baidu+user+has+bound", type.getPageRedirActions().get(0).getUrlKey());
    }
}
