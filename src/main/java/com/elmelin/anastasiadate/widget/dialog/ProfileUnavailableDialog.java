/*
 * An AlertDialog with a fixed message and one OK button; with a null click listener, OK only
 * closes the dialog.
 */
package com.elmelin.anastasiadate.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;

/**
 * Says that a lady's profile can't be shown.
 */
public class ProfileUnavailableDialog extends AlertDialog {
    public ProfileUnavailableDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.profile_unavailable));
        // The cast picks the OnClickListener overload of setButton, because a bare null would also
        // match the Message overload.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
