/*
 * Wraps a horizontal ProgressDialog that touching outside can't close. The Cancel button and any
 * other cancel of the dialog, such as the back key, all reach one DialogInterface cancel listener.
 * That listener forwards to the caller's OnCancelListener when one is set. dismiss does not pass
 * through it.
 */
package com.elmelin.anastasiadate.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Upload progress (0..max) with a Cancel button.
 */
public class UploadingProgressDialog {
    public interface OnCancelListener {
        void onCancel();
    }

    private final ProgressDialog _dialog;
    private OnCancelListener _listener;

    public UploadingProgressDialog(Activity activity) {
        _dialog = new ProgressDialog(activity);
        _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _dialog.setCanceledOnTouchOutside(false);
        _dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing makes the button reach the cancel
                        // listener below.
                        dialog.cancel();
                    }
                });
        _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener may be set after construction or never. Without one, a cancel only
                // closes the dialog.
                if (_listener != null) {
                    _listener.onCancel();
                }
            }
        });
    }

    public void setOnCancelListener(OnCancelListener listener) {
        _listener = listener;
    }

    /**
     * The caller chooses the units: with max 200, progress 50 fills a quarter of the bar.
     */
    public void setMax(int max) {
        _dialog.setMax(max);
    }

    public void setProgress(int progress) {
        _dialog.setProgress(progress);
    }

    public void show() {
        _dialog.show();
    }

    public void dismiss() {
        _dialog.dismiss();
    }
}
