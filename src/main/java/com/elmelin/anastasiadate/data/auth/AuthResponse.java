package com.elmelin.anastasiadate.data.auth;

import com.elmelin.anastasiadate.data.client.User;

/**
 * A session: its token and the member it belongs to.
 */
public class AuthResponse {
    /**
     * Both fields stay null when the answer lacks them.
     */
    private String _token;
    private User _user;

    public String token() {
        return _token;
    }

    public User user() {
        return _user;
    }
}
