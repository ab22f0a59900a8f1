package com.welrotec.mdtlib.images.description;

/**
 * The wrapped description unchanged; the engine caches its bitmap like any other.
 */
public class ImageCachedFromUrl extends Description {
    /**
     * Equal to no other type, so its bitmap is cached apart from the wrapped description's.
     */
    public ImageCachedFromUrl(Description original) {
        super(original);
    }
}
