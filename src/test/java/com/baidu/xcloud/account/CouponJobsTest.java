/*
 * Runs the coupon steps that follow a bind, and the direct coupon calls, against HostBase's
 * account service. Each binding test runs the same flow twice on one third token: the first run
 * registers the coupon and leaves isCouponed true, and the second completes the bind and then
 * reports "The account had expanded" with isCouponed false. The last tests call RegCouponBySo and
 * Coupon directly and read their answers.
 */
package com.baidu.xcloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.coupon.Coupon;
import com.baidu.xcloud.account.coupon.RegCouponBySo;
import com.baidu.xcloud.account.listener.GenCouponListener;
import com.baidu.xcloud.account.listener.GuardICouponQueryListener;
import com.baidu.xcloud.account.listener.ImplCouponListener;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The coupon jobs, through the native stand-in. */
public class CouponJobsTest extends HostBase {

    @Test
    public void startNewExplBindRunsTheTaskCouponOnce() {
        String thirdToken = newThirdAccount();
        service.bind(thirdToken, newUser(), false);
        Recorder first = new Recorder();
        oauth.startNewExplBind(activity, API_KEY, APP_ID, thirdToken, null, first);
        // The coupon step adds state 5 after state 4, and completion is recorded only after it.
        assertEquals(Arrays.asList("state:1", "state:4", "state:5", "complete"), first.await("complete"));
        assertTrue(first.response.isCouponed());

        Recorder again = new Recorder();
        oauth.startNewExplBind(activity, API_KEY, APP_ID, thirdToken, null, again);
        assertEquals(Arrays.asList("state:1", "state:4", "state:5", "complete",
                "exception:The account had expanded", "state:7"), again.await("state:7"));
        assertFalse(again.response.isCouponed());

        String implicit = newThirdAccount();
        service.bind(implicit, newUser(), true);
        Recorder rejected = new Recorder();
        oauth.startNewExplBind(activity, API_KEY, APP_ID, implicit, null, rejected);
        // An implicit binding is refused right after state 1, before any state 4.
        assertEquals(Arrays.asList("state:1", "exception:Unmatched bind type.", "state:7"), rejected.await("state:7"));
    }

    @Test
    public void implCouponListenerRegistersAnImplicitBindingOnce() {
        String thirdToken = newThirdAccount();
        Recorder first = new Recorder();
        // The Recorder receives its events through the ImplCouponListener that wraps it.
        oauth.startImplBind(activity, API_KEY, SECRET_KEY, thirdToken, null, new ImplCouponListener(activity, first));
        assertEquals(Arrays.asList("state:1", "state:4", "complete"), first.await("complete"));
        assertEquals(103, first.response.getBindType());
        assertTrue(first.response.isCouponed());

        Recorder again = new Recorder();
        oauth.startImplBind(activity, API_KEY, SECRET_KEY, thirdToken, null, new ImplCouponListener(activity, again));
        // On a repeat this wrapper passes "complete" on twice before the exception, one more time
        // than GenCouponListener does below.
        assertEquals(Arrays.asList("state:1", "state:4", "complete", "complete", "exception:The account had expanded"),
                again.await("exception:The account had expanded"));
        assertFalse(again.response.isCouponed());

        // an explicit binding passes through and leaves its registration coupon open
        String explicit = newThirdAccount();
        String token = service.bind(explicit, newUser(), false);
        Recorder passed = new Recorder();
        oauth.startExplBind(activity, API_KEY, explicit, null, new ImplCouponListener(activity, passed));
        assertEquals(Arrays.asList("state:1", "state:4", "complete"), passed.await("complete"));
        assertFalse(passed.response.isCouponed());
        // The explicit binding's token still reports an available expansion, because this listener
        // registered nothing for it.
        assertEquals(Arrays.asList("available:true"), queryExpantion(token));
    }

    @Test
    public void genCouponListenerRunsTheTaskCouponAfterAnyResult() {
        String thirdToken = newThirdAccount();
        Recorder first = new Recorder();
        oauth.startImplBind(activity, API_KEY, SECRET_KEY, thirdToken, null, new GenCouponListener(activity, first));
        assertEquals(Arrays.asList("state:1", "state:4", "complete"), first.await("complete"));
        assertEquals(103, first.response.getBindType());
        assertTrue(first.response.isCouponed());

        Recorder again = new Recorder();
        oauth.startImplBind(activity, API_KEY, SECRET_KEY, thirdToken, null, new GenCouponListener(activity, again));
        // Here the repeat gives a single "complete" before the exception.
        assertEquals(Arrays.asList("state:1", "state:4", "complete", "exception:The account had expanded"),
                again.await("exception:The account had expanded"));
        assertFalse(again.response.isCouponed());
    }

    /**
     * The events are compared as soon as this returns, with no waiting, so the tests expect the
     * listener to be called within queryExpantion itself.
     */
    private List<String> queryExpantion(String token) {
        final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<String>();
        new RegCouponBySo(activity, token).queryExpantion(new GuardICouponQueryListener(new ICouponQueryListener() {
            public void onCouponAvaliable(boolean canExpantion) {
                events.add("available:" + canExpantion);
            }

            public void onException(String msg) {
                events.add("exception:" + msg);
            }
        }));
        return events;
    }

    @Test
    public void queryExpantionIsTrueUntilRegistered() {
        String token = service.bind(newThirdAccount(), newUser(), true);
        assertEquals(Arrays.asList("available:true"), queryExpantion(token));
        // Its callback asserts success, and the following query turning false confirms that the
        // registration took place.
        new RegCouponBySo(activity, token).doExpantion(new ICouponRltListener() {
            public void onCouponResult(boolean isSuccess) {
                assertTrue(isSuccess);
            }

            public void onException(String msg) {
                throw new AssertionError(msg);
            }
        });
        assertEquals(Arrays.asList("available:false"), queryExpantion(token));
    }

    @Test
    public void bdussCallsKeepTheirOwnAccounts() throws Exception {
        String bduss = "bduss-" + newUser();
        // With "1" the call answers with check_result, and with "0" it registers and answers with
        // realsucceed; the same bduss is checked, registered, refused as already couponed, then
        // checked again and gets -1.
        assertEquals(1, new JSONObject(Coupon.registerForBduss(activity, "1", bduss, "tpl")).getInt("check_result"));
        assertEquals(1, new JSONObject(Coupon.registerForBduss(activity, "0", bduss, "tpl")).getInt("realsucceed"));
        assertTrue(Coupon.registerForBduss(activity, "0", bduss, "tpl").contains("Already coupon"));
        assertEquals(-1, new JSONObject(Coupon.registerForBduss(activity, "1", bduss, "tpl")).getInt("check_result"));
        // the registration counts in the task's figures
        JSONObject task = new JSONObject(Coupon.TaskExpansionForBduss(activity, "127", bduss, "tpl"));
        assertEquals(task.getLong("quota"), task.getLong("free") + task.getLong("used"));
        // 3L << 30 is 3,221,225,472, the extend figure the test expects.
        assertEquals(3L << 30, task.getLong("extend"));
        // Repeating the "127" call for the same bduss gives error_code 36014, and the "128" call
        // or an empty tpl gives an error_code too.
        assertEquals(36014, new JSONObject(Coupon.TaskExpansionForBduss(activity, "127", bduss, "tpl")).getInt("error_code"));
        assertTrue(new JSONObject(Coupon.TaskExpansionForBduss(activity, "128", bduss, "tpl")).has("error_code"));
        assertTrue(new JSONObject(Coupon.registerForBduss(activity, "0", bduss, "")).has("error_code"));
        // a token of the same text is another account
        assertEquals(1, new JSONObject(Coupon.registerForToken(activity, bduss, "1")).getInt("check_result"));
    }
}
