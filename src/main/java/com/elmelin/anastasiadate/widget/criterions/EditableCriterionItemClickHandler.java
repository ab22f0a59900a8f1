/*
 * Handles a click on a free-text row by focusing the EditText inside the row's view, moving the
 * cursor to the end of its text and asking for the soft keyboard. The keyboard's Done action goes
 * to the FocusCleaner instead of being handled here. No dialog opens, so this handler only reads
 * the shared enabled flag and never changes it.
 */
package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

/**
 * Puts the cursor into the row's own editor; "Done" ends the editing by taking the focus away,
 * which makes the row keep the value.
 */
public class EditableCriterionItemClickHandler extends ItemClickHandler {
    @Override
    public void handle(Activity activity, Item item, CriterionDescription description, final FocusCleaner focusCleaner) {
        if (!isEnabled()) {
            return;
        }
        final EditText editor = item.getView().findViewById(R.id.parameter_value_edit);
        // Set on every click, replacing any earlier listener. Returning true consumes Done so the
        // default editor handling doesn't run; other actions fall through.
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    focusCleaner.clearFocus();
                    return true;
                }
                return false;
            }
        });
        // The editor must hold focus for showSoftInput to open the keyboard for it.
        editor.requestFocus();
        // Cursor after the last character, so typing appends to the value.
        editor.setSelection(editor.length());
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
    }
}
