/*
 * Starts the system gallery picker or the camera from the activity, with the request codes below
 * so that onActivityResult can tell the two answers apart; the camera writes straight into the
 * given file.
 */
package com.elmelin.anastasiadate.widget.picker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Answers come to the activity's onActivityResult: request 7 with the picked image's Uri as the
 * data, request 8 once the camera has written the file.
 */
public class BasicCaptureController implements CaptureController {
    public static final int PICK_IMAGE_REQUEST = 7;
    public static final int CAPTURE_IMAGE_REQUEST = 8;

    private final Activity _activity;

    public BasicCaptureController(Activity activity) {
        _activity = activity;
    }

    @Override
    public void pickFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        _activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void captureToFile(File file) {
        // The camera app gets a content Uri from the FileProvider registered under the package
        // name plus ".files", with write permission granted, rather than a raw file path;
        // getUriForFile throws IllegalArgumentException for a file outside that provider's
        // configured paths.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(_activity, _activity.getPackageName() + ".files", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        _activity.startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
    }
}
