/*
 * Hides the soft keyboard of the window the view is attached to, through the input method service
 * of the view's context.
 */
package com.elmelin.anastasiadate.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void hideKeyboard(View view) {
        final InputMethodManager manager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 ask for no hiding conditions.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
