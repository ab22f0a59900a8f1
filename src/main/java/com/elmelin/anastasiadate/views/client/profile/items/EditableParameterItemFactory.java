/*
 * Makes a profile parameter row whose value is typed into an inline text field instead of shown as
 * text. The row's plain value view is hidden and the editor is shown and filled. A focus listener
 * checks and stores the value when the user leaves the field. The item description must be an
 * editable one and the criterion an editable criterion, or the casts fail.
 */
package com.elmelin.anastasiadate.views.client.profile.items;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.EditableParametersItemDescription;
import com.elmelin.anastasiadate.data.client.ItemErrorValidator;
import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.properties.EditableCriterionDescription;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;

/**
 * Rows edited in place. When the editor loses the focus, a value the validator rejects shows its
 * message and is not kept; another changed value is kept and reported.
 */
public class EditableParameterItemFactory implements ParameterItemFactory {
    @Override
    public ParameterItem create(final Activity activity, ParametersItemDescription itemDescription,
                                final CriterionDescription description, OnItemClickListener clickListener,
                                ParameterItem.DataChangeListener dataChangeListener) {
        // A null validator lets every value pass.
        final ItemErrorValidator validator = ((EditableParametersItemDescription) itemDescription).validator();
        // Overriding showValue makes every refresh of the row fill the editor, with "" as the
        // fallback text.
        final ParameterItem item = new ParameterItem(activity, itemDescription, clickListener, dataChangeListener) {
            @Override
            protected void showValue() {
                ((EditText) getView().findViewById(R.id.parameter_value_edit)).setText(text(description, ""));
            }
        };
        item.getView().findViewById(R.id.parameter_value).setVisibility(View.GONE);
        final EditText editor = item.getView().findViewById(R.id.parameter_value_edit);
        editor.setVisibility(View.VISIBLE);
        editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing the focus ends an edit; gaining it does nothing.
                if (hasFocus) {
                    return;
                }
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(editor.getWindowToken(), 0);
                final String value = editor.getText().toString();
                if (validator != null && validator.isError(value)) {
                    // The typed text stays in the field, but the criterion keeps its old value.
                    editor.setError(validator.errorMessage());
                    return;
                }
                editor.setError(null);
                // A value equal to the current text reports no change, so leaving the field
                // without editing is silent.
                if (!value.equals(ParameterItem.text(description, ""))) {
                    ((EditableCriterionDescription) description).setValue(value);
                    item.onValueChanged();
                }
            }
        });
        // Fills the editor with the current value before the row is handed out.
        item.showValue();
        return item;
    }
}
