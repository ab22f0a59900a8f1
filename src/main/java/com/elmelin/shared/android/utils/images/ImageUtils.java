package com.elmelin.shared.android.utils.images;

import android.content.Context;

import com.elmelin.shared.android.data.images.ExternalImage;

public final class ImageUtils {
    /** The largest photo the server takes. */
    private static final long MAX_PHOTO_BYTES = 10 * 1024 * 1024;

    private ImageUtils() {
    }

    /**
     * An upright temporary copy of the image, or null when it can't be read.
     */
    public static ExternalImage getCorrectOrientedImage(ImageRotator rotator) {
        return rotator.orientedImage();
    }

    /**
     * A null file or one over 10 MiB (10,485,760 bytes) is not allowed; a missing file has length
     * 0 and passes.
     */
    public static boolean isPhotoSizeAllowable(Context context, ExternalImage image) {
        return image.file() != null && image.file().length() <= MAX_PHOTO_BYTES;
    }
}
