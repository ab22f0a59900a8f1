package com.elmelin.anastasiadate.billing.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import com.welrotec.mdtlib.operation.Operation;

/**
 * A shown dialog as an operation: terminating it dismisses the dialog; when the user dismisses
 * the dialog, the runnable runs and the operation finishes.
 */
public class AlertOperation extends Operation {
    private final Dialog _dialog;

    public AlertOperation(Dialog dialog, final Runnable onDismiss) {
        _dialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Android delivers the dismiss callback later through a message. By then, a
                // dismissal caused by terminating finds the operation terminated and runs nothing.
                // The finished check keeps the runnable to one run.
                if (!isFinished() && !isTerminated()) {
                    onDismiss.run();
                    finish();
                }
            }
        });
    }

    /**
     * Returns itself, so the caller holds the shown dialog as the operation.
     */
    public Operation show() {
        _dialog.show();
        return this;
    }

    @Override
    protected void onTerminate() {
        _dialog.dismiss();
    }
}
