/*
 * Cuts the middle of the original into a circle on a new square as wide as the original's shorter
 * side, then optionally strokes a white ring inside the square's edge; the border width and the
 * original are what make two round descriptions equal.
 */
package com.welrotec.mdtlib.images.description;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The middle of the original in a circle as wide as its shorter side, inside a white ring of the
 * given width.
 */
public class RoundImage extends Description {
    private final int _border;

    public RoundImage(int border, Description original) {
        super(original, border);
        _border = border;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        final int side = Math.min(original.getWidth(), original.getHeight());
        final Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(round);
        final BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Matrix centre = new Matrix();
        // Moves the shader so the original's centre lands on the square's centre; e.g. a 200x100
        // original gives side 100 and a shift of (-50, 0), dropping 50 px from each side.
        centre.setTranslate((side - original.getWidth()) / 2f, (side - original.getHeight()) / 2f);
        shader.setLocalMatrix(centre);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        if (_border > 0) {
            final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(_border);
            ring.setColor(Color.WHITE);
            // Radius (side - border) / 2 keeps the centred stroke inside the square; e.g. side
            // 100, border 10 gives radius 45, so the ring spans 40 to 50 from the centre.
            canvas.drawCircle(side / 2f, side / 2f, (side - _border) / 2f, ring);
        }
        return round;
    }
}
