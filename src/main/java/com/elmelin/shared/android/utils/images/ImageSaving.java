package com.elmelin.shared.android.utils.images;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the file a camera shot goes to: in the shared pictures folder under the app's name, or in
 * the app's own pictures folder.
 */
public class ImageSaving {
    private final String _appName;

    public ImageSaving(String appName) {
        _appName = appName;
    }

    public File prepareImagePath(Context context, boolean useSharedStorage) {
        File folder = useSharedStorage
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), _appName)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when external storage is unavailable; the internal files
        // dir is the fallback.
        if (folder == null) {
            folder = context.getFilesDir();
        }
        folder.mkdirs();
        // Named to the second, so two calls within one second give the same name; Locale.US keeps
        // the digits ASCII.
        return new File(folder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
    }
}
