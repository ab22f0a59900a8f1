package com.welrotec.mdtlib.images.description;

import android.graphics.Bitmap;

/**
 * At most width x height of the original, from its top-left corner.
 */
public class CropTopLeftImage extends Description {
    private final int _width;
    private final int _height;

    public CropTopLeftImage(int width, int height, Description original) {
        super(original, width, height);
        _width = width;
        _height = height;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        // Clamped to the original, so a crop larger than the image keeps all of it: 200x100 of a
        // 150x300 image gives 150x100.
        return Bitmap.createBitmap(original, 0, 0, Math.min(_width, original.getWidth()), Math.min(_height, original.getHeight()));
    }
}
