/*
 * Keeps a cancellation flag per key together with a count of live tasks sharing that key.
 * `initCancelFlag` registers a task, `setCancelFlag` marks or clears cancellation, `checkCancel`
 * reads it, and `cleanCancelFlag` releases one task. For example, two `initCancelFlag("t")` calls
 * give a count of 2; the first `cleanCancelFlag("t")` leaves 1, and the second removes the entry.
 */
package com.baidu.xcloud.account.impl;

import com.baidu.xcloud.account.log.AccountLoggerFactory;
import com.baidu.xcloud.account.log.IAccountLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CancelManager {
    private static final IAccountLogger LOG = AccountLoggerFactory.getLogger(OAuthCenter.class
            .getSimpleName());

    /**
     * `ConcurrentHashMap` rejects null keys, which is why callers substitute
     * `GENERIC_CANCEL_FLAG_KEY` for a missing third token.
     */
    private Map<String, CancelModel> mCancelFlags = new ConcurrentHashMap<String, CancelModel>();

    public static final String GENERIC_CANCEL_FLAG_KEY = "cancelGenericLogin";

    /**
     * Re-registering an existing key also resets its flag to false, so a cancel left over from an
     * earlier run does not abort the new one.
     */
    public void initCancelFlag(String key) {
        if (mCancelFlags.get(key) == null) {
            mCancelFlags.put(key, new CancelModel(false));
        } else {
            mCancelFlags.get(key).getAliveTask().incrementAndGet();
            mCancelFlags.get(key).setCancelFlag(false);
        }
    }

    /**
     * A key that was never registered is only logged, so a cancel issued before `initCancelFlag`
     * has no effect.
     */
    public void setCancelFlag(String key, boolean flag) {
        if (mCancelFlags.get(key) != null) {
            mCancelFlags.get(key).setCancelFlag(flag);
        } else {
            LOG.i("No task is running.");
        }
    }

    public void cleanCancelFlag(String key) {
        if (mCancelFlags.get(key) == null) {
            return;
        }
        // Once the count reaches zero, the entry is dropped, and later checks see no flag.
        int value = mCancelFlags.get(key).getAliveTask().decrementAndGet();
        if (value <= 0) {
            mCancelFlags.remove(key);
        }
    }

    /**
     * An unknown key counts as not cancelled.
     */
    public boolean checkCancel(String key) {
        return mCancelFlags.get(key) == null ? false : mCancelFlags.get(key)
                .isCancel();
    }

    private static class CancelModel {
        /**
         * Starts at 1, which counts the task whose `initCancelFlag` created the model.
         */
        private AtomicInteger mAliveTask = new AtomicInteger(1);
        private boolean mCancelFlag = false;

        public CancelModel(boolean cancelFlag) {
            this.mCancelFlag = cancelFlag;
        }

        public AtomicInteger getAliveTask() {
            return mAliveTask;
        }

        public boolean isCancel() {
            return mCancelFlag;
        }

        public void setCancelFlag(boolean cancelFlag) {
            this.mCancelFlag = cancelFlag;
        }

    }
}
