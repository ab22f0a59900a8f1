package com.welrotec.mdtlib.images.description;

import android.graphics.Bitmap;

/**
 * The original scaled down, keeping its proportions, to fit in width x height.
 */
public class ResizeToFitInRect extends Description {
    public final int width;
    public final int height;

    public ResizeToFitInRect(int width, int height, Description original) {
        super(original, width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        final float scale = Math.min((float) width / original.getWidth(), (float) height / original.getHeight());
        // Never enlarges: 400x200 in 100x100 scales by 0.25 to 100x50, and a 50x50 image comes
        // back as the same bitmap.
        return scale < 1 ? scaled(original, scale) : original;
    }
}
