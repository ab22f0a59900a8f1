/*
 * Base for image sources: subclasses only open an input stream. orientedImage copies that stream
 * into a new temp file in the cache folder and reads the EXIF orientation from the copy. When the
 * orientation names a quarter, half or three-quarter turn, it rewrites the file as a rotated JPEG.
 * Any I/O or runtime failure deletes the partial file and yields null.
 */
package com.elmelin.shared.android.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.elmelin.shared.android.data.images.ExternalImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an image into a temporary file of the app and turns it upright as its EXIF orientation
 * says.
 */
public abstract class ImageRotator {
    private final Context _context;

    protected ImageRotator(Context context) {
        _context = context;
    }

    protected Context context() {
        return _context;
    }

    protected abstract InputStream open() throws IOException;

    /**
     * The upright copy, or null when the image can't be read.
     */
    ExternalImage orientedImage() {
        File file = null;
        try (InputStream in = open()) {
            // Created inside the try so that a later failure can delete it in the catch; if open
            // fails first, file stays null and nothing is deleted.
            file = File.createTempFile("image", ".jpg", _context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            // Flipped or transposed orientations map to 0 and leave the copy as it is.
            final int degrees = degrees(new ExifInterface(file.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            if (degrees != 0) {
                // decodeFile gives null for undecodable data; the getWidth call then throws a
                // RuntimeException, which the catch turns into a null result.
                final Bitmap image = BitmapFactory.decodeFile(file.getPath());
                final Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // Rotating by 90 or 270 swaps width and height, e.g. 4000x3000 becomes 3000x4000;
                // filter true smooths the resampling.
                final Bitmap upright = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                try (OutputStream out = new FileOutputStream(file)) {
                    // Bitmap.compress writes no EXIF, so the rewritten file carries no orientation
                    // tag that could be applied a second time.
                    upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            return new ExternalImage(file);
        } catch (IOException | RuntimeException e) {
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }

    /**
     * Maps EXIF orientation codes to clockwise degrees for postRotate; any other code, including
     * normal or undefined, gives 0.
     */
    private static int degrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
