/*
 * Shows a wait dialog that a touch outside can't close while an operation runs, and returns that
 * same operation. The dialog closes when the operation's finish callback runs. Cancelling the
 * dialog cancels the operation, then runs the optional onCancel.
 */
package com.elmelin.anastasiadate.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.operation.Operation;

/**
 * A modal spinner shown while an operation runs; Back cancels the operation.
 */
public final class BlockingSpinnerWaitDialog {
    private BlockingSpinnerWaitDialog() {
    }

    public static <T extends Operation> T withOperation(Activity activity, T operation) {
        return withOperation(activity, operation, null);
    }

    public static <T extends Operation> T withOperation(Activity activity, final T operation, final Runnable onCancel) {
        // No dialog when the operation has already finished or the activity is finishing; the
        // operation is returned as is.
        if (operation.isFinished() || activity.isFinishing()) {
            return operation;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.frame_wait_dialog)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                operation.cancel();
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        operation.subscribeFinish(new Runnable() {
            @Override
            public void run() {
                // The finish callback may come after the dialog was already cancelled, hence the
                // isShowing check.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return operation;
    }
}
