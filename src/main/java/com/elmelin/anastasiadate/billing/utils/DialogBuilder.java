package com.elmelin.anastasiadate.billing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogBuilder {
    private DialogBuilder() {
    }

    /**
     * A dialog showing the layout; the user may cancel it with back.
     */
    public static AlertDialog create(Activity activity, int layoutResId) {
        return new AlertDialog.Builder(activity).setView(layoutResId).setCancelable(true).create();
    }

    /**
     * Shows the layout as a message with an OK button.
     */
    public static AlertDialog showPopup(Activity activity, int layoutResId) {
        final AlertDialog popup = create(activity, layoutResId);
        popup.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
        popup.show();
        return popup;
    }
}
