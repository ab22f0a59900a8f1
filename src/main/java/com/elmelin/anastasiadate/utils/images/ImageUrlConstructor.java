package com.elmelin.anastasiadate.utils.images;

/**
 * Builds the URL of a picture on the image server, which can transform it.
 */
public interface ImageUrlConstructor extends UrlConstructor {
}
