package com.welrotec.mdtlib.images.description;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * <p>
 *     An immutable recipe for a bitmap: a source image, or a transform of an original
 *     description. Equal recipes give equal bitmaps, so a description serves as a cache key.
 * </p>
 */
public abstract class Description implements Serializable {
    private final Description _original;
    private final Object[] _parameters;

    protected Description(Description original, Object... parameters) {
        _original = original;
        // Each subclass must pass every value that shapes its bitmap, since equals and hashCode
        // look only at class, original and these parameters.
        _parameters = parameters;
    }

    /**
     * @return the description this one transforms; null for a source image
     */
    public Description originalImage() {
        return _original;
    }

    /**
     * Makes this description's bitmap from its original's; the original is left as it is.
     */
    public Bitmap transform(Bitmap original) {
        return original;
    }

    /**
     * Each side rounds to at least 1 pixel: 3x1000 at 0.1 gives 1x100, with 0.3 rounding to 0 and
     * raised to 1.
     */
    protected static Bitmap scaled(Bitmap image, float scale) {
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
    }

    @Override
    public boolean equals(Object other) {
        // Needs an exact class match, so a subclass never equals its parent with the same
        // parameters.
        return other != null && other.getClass() == getClass()
                && Objects.equals(_original, ((Description) other)._original)
                && Arrays.equals(_parameters, ((Description) other)._parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), _original, Arrays.hashCode(_parameters));
    }
}
