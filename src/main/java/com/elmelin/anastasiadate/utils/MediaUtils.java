package com.elmelin.anastasiadate.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class MediaUtils {
    private MediaUtils() {
    }

    /**
     * Lets the media scanner add the file to the gallery.
     */
    public static void addToGallery(Context context, File file) {
        // The scan runs asynchronously and has no callback, so the caller is not told when it
        // ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
