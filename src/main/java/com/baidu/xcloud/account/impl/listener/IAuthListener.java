/*
 * Callback contract for the internal auth steps, where results travel as a Bundle of string and
 * int keys.
 */
package com.baidu.xcloud.account.impl.listener;

import android.os.Bundle;

public interface IAuthListener {
    public void onException(String msg);

    public void onComplete(Bundle values);

    public void onCancel();
    
    public void onStateChanged(int state);
}
