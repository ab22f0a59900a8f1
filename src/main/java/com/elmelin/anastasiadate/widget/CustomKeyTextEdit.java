/*
 * EditText that drops its focus on the Done editor action, and when Back is released before the
 * input method handles the key.
 */
package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * An editor that ends the editing, by giving up the focus, on "Done" and on Back.
 */
public class CustomKeyTextEdit extends EditText {
    public CustomKeyTextEdit(Context context) {
        super(context);
    }

    public CustomKeyTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyTextEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Default handling runs first, so Done listeners still fire before the focus is cleared.
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            clearFocus();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP reacts, so one Back press clears the focus once; the default result is
        // still returned, so the event goes on to its usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
