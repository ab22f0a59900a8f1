package com.elmelin.anastasiadate.dispatch.google;

import java.io.Serializable;

/**
 * A signed-in Google account: the id token the server checks, and the profile's e-mail and name.
 */
public class GoogleAccount implements Serializable {
    /**
     * Set once in the constructor. Being Serializable, the account can travel in an Intent or a
     * Bundle.
     */
    private final String _idToken;
    private final String _email;
    private final String _name;

    public GoogleAccount(String idToken, String email, String name) {
        _idToken = idToken;
        _email = email;
        _name = name;
    }

    public String idToken() {
        return _idToken;
    }

    public String email() {
        return _email;
    }

    public String name() {
        return _name;
    }
}
