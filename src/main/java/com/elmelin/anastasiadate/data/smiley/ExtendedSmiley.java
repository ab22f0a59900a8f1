package com.elmelin.anastasiadate.data.smiley;

/**
 * A smiley whose picture URL is put together from a base URL, its name and its picture format.
 */
public class ExtendedSmiley {
    /**
     * The picture URL is not stored here; callers must combine the base URL, name and format.
     */
    private String _name;
    private String _baseUrl;
    private String _format;

    public String name() {
        return _name;
    }

    public String baseUrl() {
        return _baseUrl;
    }

    public String format() {
        return _format;
    }
}
