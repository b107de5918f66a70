/*
 * Holder of a user's id and name as strings; the accessors are final, so subclasses cannot change
 * how they read or write.
 */
package com.baidu.xcloud.account.impl.model;

/**
 * User id and name, both kept as text.
 */
public class UserInfo {
    private String userId;
    private String userName;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }
}
