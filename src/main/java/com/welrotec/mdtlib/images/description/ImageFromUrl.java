/*
 * A source description holding only its URL, which is also its equality parameter.
 */
package com.welrotec.mdtlib.images.description;

/**
 * The image at a URL.
 */
public class ImageFromUrl extends Description {
    private final String _url;

    public ImageFromUrl(String url) {
        super(null, url);
        _url = url;
    }

    public String url() {
        return _url;
    }
}
