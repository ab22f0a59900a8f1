package com.welrotec.mdtlib.images.description;

import android.graphics.Bitmap;

/**
 * The original scaled, keeping its proportions, so that it covers width x height.
 */
public class FitByMinSideImage extends Description {
    private final int _width;
    private final int _height;

    public FitByMinSideImage(int width, int height, Description original) {
        super(original, width, height);
        _width = width;
        _height = height;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        // The larger scale wins, so both sides reach the target: 400x200 for 100x100 scales by 0.5
        // to 200x100. Smaller images are enlarged.
        return scaled(original, Math.max((float) _width / original.getWidth(), (float) _height / original.getHeight()));
    }
}
