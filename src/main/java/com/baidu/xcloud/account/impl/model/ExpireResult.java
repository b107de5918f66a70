package com.baidu.xcloud.account.impl.model;

/**
 * Result of expiring a token. It is false unless set.
 */
public class ExpireResult {
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
