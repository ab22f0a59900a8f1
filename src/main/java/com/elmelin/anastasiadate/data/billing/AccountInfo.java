package com.elmelin.anastasiadate.data.billing;

/**
 * The client's account: the credits ("tokens") on it.
 */
public class AccountInfo {
    /**
     * Zero when the answer leaves the balance out.
     */
    private int _tokens;

    public int tokens() {
        return _tokens;
    }
}
