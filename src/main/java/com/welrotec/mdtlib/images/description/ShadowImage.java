/*
 * Enlarges the canvas by the shadow size to the right and below, paints a translucent black
 * rectangle offset by that size, then draws the original over it at the origin.
 */
package com.welrotec.mdtlib.images.description;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The original with a shadow of the given size below and to the right of it.
 */
public class ShadowImage extends Description {
    private static final int SHADOW_COLOR = 0x55000000;

    private final int _size;

    public ShadowImage(int size, Description original) {
        super(original, size);
        _size = size;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        final int width = original.getWidth();
        final int height = original.getHeight();
        final Bitmap shadowed = Bitmap.createBitmap(width + _size, height + _size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(shadowed);
        final Paint shadow = new Paint();
        shadow.setColor(SHADOW_COLOR);
        // E.g. a 100x50 original with size 5 gives a 105x55 bitmap; the shadow shows only in the 5
        // px strips to the right and below.
        canvas.drawRect(_size, _size, width + _size, height + _size, shadow);
        canvas.drawBitmap(original, 0, 0, null);
        return shadowed;
    }
}
