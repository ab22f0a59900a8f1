/*
 * Builds, without showing, an AlertDialog tied to the activity, with its body inflated from the
 * given layout resource.
 */
package com.elmelin.anastasiadate.billing.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialogs whose body is a layout.
 */
public final class DialogBuilder {
    private DialogBuilder() {
    }

    public static AlertDialog create(Activity activity, int layoutResId) {
        return new AlertDialog.Builder(activity).setView(layoutResId).create();
    }
}
