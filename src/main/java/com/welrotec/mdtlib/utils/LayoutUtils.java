/*
 * Static helpers that inflate a layout with no parent and convert pixels to density-independent
 * pixels.
 */
package com.welrotec.mdtlib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static View inflateLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static int dpFromPx(Context context, float px) {
        // Divides by the display density and rounds: 30 px at density 2.0 gives 15.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
