/*
 * Supplies the rotator's source bytes from a content Uri through the context's ContentResolver,
 * opening a new stream per call.
 */
package com.elmelin.shared.android.utils.images;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageFromUriRotator extends ImageRotator {
    private final Uri _uri;

    public ImageFromUriRotator(Context context, Uri uri) {
        super(context);
        _uri = uri;
    }

    @Override
    protected InputStream open() throws IOException {
        return context().getContentResolver().openInputStream(_uri);
    }
}
