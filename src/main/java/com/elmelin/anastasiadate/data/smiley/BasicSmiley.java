package com.elmelin.anastasiadate.data.smiley;

/**
 * A smiley whose picture lies at a URL of its own.
 */
public class BasicSmiley {
    /**
     * Nothing in this class sets these fields; they hold what the response filled in.
     */
    private String _name;
    private String _url;

    public String name() {
        return _name;
    }

    public String url() {
        return _url;
    }
}
