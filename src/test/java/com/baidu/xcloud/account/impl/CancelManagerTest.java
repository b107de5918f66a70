/*
 * Pins how CancelManager counts tasks per key. Setting the cancel flag only sticks on a key that
 * initCancelFlag has made, and each init clears a flag that was set. The key lives until
 * cleanCancelFlag has been called once per init.
 */
package com.baidu.xcloud.account.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.xcloud.account.HostBase;

import org.junit.Test;

public class CancelManagerTest extends HostBase {

    @Test
    public void flagLivesWhileTasksShareTheKey() {
        CancelManager manager = new CancelManager();
        manager.setCancelFlag("k", true);
        assertFalse("an unknown key is not made by a cancel", manager.checkCancel("k"));

        manager.initCancelFlag("k");
        manager.initCancelFlag("k");
        manager.setCancelFlag("k", true);
        assertTrue(manager.checkCancel("k"));
        manager.cleanCancelFlag("k");
        assertTrue("one task is still alive", manager.checkCancel("k"));
        manager.initCancelFlag("k");
        assertFalse("a new task clears the cancel", manager.checkCancel("k"));
        // Three inits and one clean leave two tasks; this clean and the one below bring the count
        // to zero, so the flag set in between is removed along with the key.
        manager.cleanCancelFlag("k");
        manager.setCancelFlag("k", true);
        manager.cleanCancelFlag("k");
        assertFalse("the last clean removes the key", manager.checkCancel("k"));
    }
}
