package com.elmelin.anastasiadate.utils.images;

/**
 * Builds the URL of a picture.
 */
public interface UrlConstructor {
    /**
     * Called whenever a URL is needed. ImageUrlResolver does not store the result.
     */
    String construct();
}
