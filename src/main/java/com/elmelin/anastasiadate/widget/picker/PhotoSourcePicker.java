/*
 * Shows a list dialog of photo sources and routes the chosen row. The camera row asks the image
 * holder for a target file and hands it to the capture controller, and the gallery row starts the
 * picker. A third row calls the remove listener and exists only when one was given. Results arrive
 * later in the activity, not here.
 */
package com.elmelin.anastasiadate.widget.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;

/**
 * Asks where the photo comes from: the camera or the gallery, and offers to remove the photo when
 * a remove listener is given.
 */
public class PhotoSourcePicker {
    public interface OnRemovePhotoListener {
        void onRemovePhoto();
    }

    private final Activity _activity;
    private final CaptureController _controller;
    private final CameraImageHolder _imageHolder;
    /**
     * Null when built with the three-argument constructor; whether it is null decides if the
     * remove row is offered.
     */
    private final OnRemovePhotoListener _removeListener;

    public PhotoSourcePicker(Activity activity, CaptureController controller, CameraImageHolder imageHolder) {
        this(activity, controller, imageHolder, null);
    }

    public PhotoSourcePicker(Activity activity, CaptureController controller, CameraImageHolder imageHolder,
                             OnRemovePhotoListener removeListener) {
        _activity = activity;
        _controller = controller;
        _imageHolder = imageHolder;
        _removeListener = removeListener;
    }

    public void show() {
        // Row order matters: indexes 0 and 1 are always camera and gallery, so the click handler
        // below can dispatch by index alone.
        final String[] items = _removeListener == null
                ? new String[]{_activity.getString(R.string.photo_source_camera), _activity.getString(R.string.photo_source_gallery)}
                : new String[]{_activity.getString(R.string.photo_source_camera), _activity.getString(R.string.photo_source_gallery),
                _activity.getString(R.string.photo_source_remove)};
        new AlertDialog.Builder(_activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index past 1 can only be the remove row, and that row exists only
                        // when _removeListener is non-null, so the else branch never reaches a
                        // null listener.
                        if (which == 0) {
                            _controller.captureToFile(_imageHolder.fileToSave());
                        } else if (which == 1) {
                            _controller.pickFromGallery();
                        } else {
                            _removeListener.onRemovePhoto();
                        }
                    }
                })
                .show();
    }
}
