/*
 * Gives the display width in pixels, read from the context's display metrics.
 */
package com.welrotec.mdtlib.utils;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int displayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
