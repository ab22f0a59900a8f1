package com.welrotec.mdtlib.images.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes image streams into bitmaps.
 */
public class DecoderFactory {
    /**
     * Reads and closes the stream.
     *
     * @return the bitmap, or null if the stream holds no image
     */
    public Bitmap decode(InputStream stream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Full 32-bit colour with alpha, so transparent images keep their transparency.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // Closed even when decoding throws; a close failure is ignored because the bitmap is
            // already made.
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
