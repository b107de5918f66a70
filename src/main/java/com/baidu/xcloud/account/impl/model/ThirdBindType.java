/*
 * Holds the bind type code that GetUserInfoListener stores under "bindtype_code".
 */
package com.baidu.xcloud.account.impl.model;

public class ThirdBindType {
    private int bindType;

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
