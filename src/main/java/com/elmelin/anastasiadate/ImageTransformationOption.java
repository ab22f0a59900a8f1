package com.elmelin.anastasiadate;

/**
 * The image variants the image server makes of a lady's photo, by the key it knows them by.
 */
public enum ImageTransformationOption {
    /**
     * The key is used in the image description as it stands; changing it asks for another variant.
     */
    Thumbnail("thumbnail"),
    Gallery("gallery"),
    GalleryPreview("gallery-preview");

    private final String _key;

    ImageTransformationOption(String key) {
        _key = key;
    }

    public String key() {
        return _key;
    }
}
