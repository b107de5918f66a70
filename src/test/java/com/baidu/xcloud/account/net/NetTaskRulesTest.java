/*
 * Runs the two check net tasks straight against the service, with no dialog. CheckBindRltNetTask
 * turns where the service redirects a third token into a ThirdBindResult. CheckBindTypeNetTask
 * turns a token's implicit flag into bind type 102 or 103, or throws IOException on an error
 * answer.
 */
package com.baidu.xcloud.account.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.xcloud.account.HostBase;
import com.baidu.xcloud.account.impl.model.ThirdBindResult;

import org.junit.Test;

import java.io.IOException;

public class NetTaskRulesTest extends HostBase {

    @Test
    public void checkBindResultReadsTheLocationHeader() throws Exception {
        String thirdToken = newThirdAccount();
        ThirdBindResult unbound = new CheckBindRltNetTask(API_KEY, thirdToken).execute();
        // A known but unbound third account gets the login form rather than a redirect, and reads
        // as valid and unbound.
        assertTrue(unbound.isValidThird());
        assertFalse(unbound.isBound());

        String token = service.bind(thirdToken, newUser(), false);
        ThirdBindResult bound = new CheckBindRltNetTask(API_KEY, thirdToken).execute();
        assertTrue(bound.isValidThird());
        assertTrue(bound.isBound());
        assertEquals(token, bound.getAccessToken());
        // The expiry comes as text from the login_success fragment.
        assertEquals("2592000", bound.getExpireIn());
        assertNull(bound.getErrMsg());

        ThirdBindResult invalid = new CheckBindRltNetTask(API_KEY, "unknown-third").execute();
        assertFalse(invalid.isValidThird());
        assertFalse(invalid.isBound());
        // The message is the text after error= kept as sent, with '+' in place of spaces.
        assertEquals("invalid+third+user+info", invalid.getErrMsg());
    }

    @Test
    public void checkBindTypeMapsImplicitFlagAndErrors() throws Exception {
        assertEquals(102, new CheckBindTypeNetTask(service.bind(newThirdAccount(), newUser(), false))
                .execute().getBindType());
        String implicit = service.bind(newThirdAccount(), newUser(), true);
        assertEquals(103, new CheckBindTypeNetTask(implicit).execute().getBindType());
        try {
            new CheckBindTypeNetTask("dead-token").execute();
            fail();
        } catch (IOException e) {
            // The service's error_code 110 answer for an unknown token becomes an IOException
            // whose message begins with that code.
            assertTrue(e.getMessage(), e.getMessage().startsWith("error_code=110"));
        }
    }
}
