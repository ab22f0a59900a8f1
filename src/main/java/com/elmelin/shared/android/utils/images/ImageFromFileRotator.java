/*
 * Supplies the rotator's source bytes from a local file, opening a new stream on each call to
 * open.
 */
package com.elmelin.shared.android.utils.images;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFromFileRotator extends ImageRotator {
    private final File _file;

    public ImageFromFileRotator(Context context, File file) {
        super(context);
        _file = file;
    }

    @Override
    protected InputStream open() throws IOException {
        return new FileInputStream(_file);
    }
}
