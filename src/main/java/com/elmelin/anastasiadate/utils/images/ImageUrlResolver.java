package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;

/**
 * Where a picture is loaded from: the image server, when it transforms images, or the raw URL.
 */
public class ImageUrlResolver {
    private final ImageUrlConstructor _constructor;
    private final String _rawUrl;

    public ImageUrlResolver(ImageUrlConstructor constructor, String rawUrl) {
        _constructor = constructor;
        _rawUrl = rawUrl;
    }

    /**
     * Read on every call, so a configuration update from the server takes effect at the next
     * url().
     */
    public boolean transformedOnServer() {
        return ConfigurationManager.instance().imageTransformationOnServerEnabled();
    }

    public String url() {
        // The constructor is consulted only when the server transforms images.
        return transformedOnServer() ? _constructor.construct() : _rawUrl;
    }
}
