/*
 * Checks the coupon rules around a login: what TaskCouponListener adds after a completed response,
 * how RegCouponBySo answers a missing token and a second expansion, and how CouponUtils keeps its
 * registration in two markers. One marker is a file in external storage and the other is a
 * shared-preferences flag, and each can restore the other. Events flattens both coupon listeners'
 * callbacks into strings in arrival order, as Recorder does for the OAuth listener.
 */
package com.baidu.xcloud.account.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.baidu.xcloud.account.BaiduOAuthResponse;
import com.baidu.xcloud.account.HostBase;
import com.baidu.xcloud.account.ICouponQueryListener;
import com.baidu.xcloud.account.ICouponRltListener;
import com.baidu.xcloud.account.listener.TaskCouponListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CouponRulesTest extends HostBase {

    private static class Events implements ICouponRltListener, ICouponQueryListener {
        /**
         * A copy-on-write list, so a callback on another thread can add to it while the test reads
         * it.
         */
        final List<String> list = new CopyOnWriteArrayList<String>();

        public void onCouponResult(boolean isSuccess) {
            list.add("result:" + isSuccess);
        }

        public void onCouponAvaliable(boolean canExpantion) {
            list.add("available:" + canExpantion);
        }

        public void onException(String msg) {
            list.add("exception:" + msg);
        }
    }

    @Test
    public void taskCouponErrorsOtherThanExpandedAreFailures() {
        BaiduOAuthResponse response = new BaiduOAuthResponse();
        response.setBindType(102);
        Recorder recorder = new Recorder();
        // no account to expand: the library answers a parameter error
        new TaskCouponListener(activity, recorder).onComplete(response);
        // For bind type 102 the listener first passes the completion on (state:5, then complete)
        // and only then reports the failed expansion as an exception.
        assertEquals(Arrays.asList("state:5", "complete", "exception:Fail to do task expantion"),
                recorder.await("exception:Fail to do task expantion"));

        Recorder other = new Recorder();
        // With bind type 103 no expansion is tried, and complete is the only event.
        response.setBindType(103);
        new TaskCouponListener(activity, other).onComplete(response);
        assertEquals(Arrays.asList("complete"), other.events);
    }

    @Test
    public void registrationErrorsAndRepeats() {
        Events noToken = new Events();
        // An empty or a null token fails at once, for doing and for querying alike, each with its
        // own message.
        new RegCouponBySo(activity, "").doExpantion(noToken);
        new RegCouponBySo(activity, null).queryExpantion(noToken);
        assertEquals(Arrays.asList("exception:Fail to do Coupon", "exception:Fail to query Coupon"), noToken.list);

        String token = "token-" + newUser();
        Events twice = new Events();
        // The first expansion for a new token succeeds; the second for the same token reports
        // false and then the "had expanded" exception.
        new RegCouponBySo(activity, token).doExpantion(twice);
        new RegCouponBySo(activity, token).doExpantion(twice);
        assertEquals(Arrays.asList("result:true", "result:false", "exception:The account had expanded"), twice.list);
    }

    @Test
    public void registrationLeavesBothMarkers() {
        // External storage must report mounted for the file marker to be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File marker = new File(Environment.getExternalStorageDirectory(), ".baicloud_duouath.registered");
        // hasRegistered is false while neither marker exists.
        assertFalse(CouponUtils.hasRegistered(activity));
        new RegCouponBySo(activity, "token-" + newUser()).doExpantion(new Events());
        assertTrue(marker.exists());
        assertTrue(activity.getSharedPreferences("baixcloud_duoauth_register", 0).getBoolean("registered", false));

        // either marker restores the other
        activity.getSharedPreferences("baixcloud_duoauth_register", 0).edit().clear().commit();
        // With the preference cleared, the file alone still counts as registered, and the check
        // writes the preference back.
        assertTrue(CouponUtils.hasRegistered(activity));
        assertTrue(activity.getSharedPreferences("baixcloud_duoauth_register", 0).getBoolean("registered", false));
        marker.delete();
        // With the file deleted, the preference alone counts, and the check recreates the file.
        assertTrue(CouponUtils.hasRegistered(activity));
        assertTrue(marker.exists());
    }
}
