package com.welrotec.mdtlib.images.description;

/**
 * A transformation that the image server applies by name; a URL resolver that knows the key puts
 * it into the URL. Where the image is loaded without it, the original is shown as it is.
 */
public class TransformationOption extends Description {
    private final String _key;

    public TransformationOption(String key, Description original) {
        // Has no transform, so without a resolver that knows the key it gives the original bitmap.
        super(original, key);
        _key = key;
    }

    public String key() {
        return _key;
    }
}
