package com.elmelin.anastasiadate.billing.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import com.welrotec.mdtlib.operation.Operation;

/**
 * A dialog shown while an outside flow runs: terminating the operation closes it; when the user
 * cancels it, the runnable runs and the operation finishes.
 */
public class AlertOperation extends Operation {
    private final Dialog _dialog;
    private final Runnable _onCancel;

    public AlertOperation(Dialog dialog, Runnable onCancel) {
        _dialog = dialog;
        _onCancel = onCancel;
    }

    public Operation show() {
        _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _onCancel.run();
                finish();
            }
        });
        _dialog.show();
        return this;
    }

    @Override
    protected void onTerminate() {
        _dialog.dismiss();
    }
}
