package com.elmelin.anastasiadate.data.dto;

/**
 * The token that opens a direct call to a lady.
 */
public class DirectCallToken {
    private String _token;

    /**
     * Nothing in this class sets the field; it stays null unless filled from the response.
     */
    public String token() {
        return _token;
    }
}
