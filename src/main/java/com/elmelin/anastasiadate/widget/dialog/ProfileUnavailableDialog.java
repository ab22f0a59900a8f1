package com.elmelin.anastasiadate.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;

/**
 * Says that a lady's profile can't be shown; closing it closes the screen.
 */
public class ProfileUnavailableDialog {
    private ProfileUnavailableDialog() {
    }

    public static AlertDialog show(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.profile_unavailable)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .show();
    }
}
