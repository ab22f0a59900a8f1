/*
 * Holds the logged-in member's id, name and VIP flag as read-only values.
 */
package com.elmelin.anastasiadate.data.client;

/**
 * The logged-in member.
 */
public class User {
    private long _id;
    private String _name;
    private boolean _vip;

    public long id() {
        return _id;
    }

    public String name() {
        return _name;
    }

    public boolean isVip() {
        return _vip;
    }
}
