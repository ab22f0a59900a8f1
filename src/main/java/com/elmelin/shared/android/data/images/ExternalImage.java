package com.elmelin.shared.android.data.images;

import java.io.File;
import java.io.Serializable;

/**
 * An image from outside the app (picker or camera), kept as the app's own temporary file.
 */
public class ExternalImage implements Serializable {
    /**
     * Held as given; isPhotoSizeAllowable treats a null file as not allowed.
     */
    private final File _file;

    public ExternalImage(File file) {
        _file = file;
    }

    public File file() {
        return _file;
    }
}
