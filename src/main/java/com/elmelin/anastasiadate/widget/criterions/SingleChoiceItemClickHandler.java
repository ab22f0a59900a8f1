/*
 * Shows a single-choice AlertDialog built from the description's titles, with its current index
 * checked. A tap stores that index, notifies the row and closes the dialog. Like the date picker,
 * it clears the shared enabled flag before showing and sets it again in the dismiss listener,
 * which runs after both a pick and a cancel.
 */
package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.properties.SingleChoiceCriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

/**
 * A list of the choices under a "not set" entry; picking one closes it.
 */
public class SingleChoiceItemClickHandler extends ItemClickHandler {
    @Override
    public void handle(Activity activity, final Item item, CriterionDescription description, FocusCleaner focusCleaner) {
        if (!isEnabled()) {
            return;
        }
        final SingleChoiceCriterionDescription choice = (SingleChoiceCriterionDescription) description;
        // Cleared before building, so any click that comes while this dialog is open returns at
        // the check above.
        setEnabled(false);
        new AlertDialog.Builder(activity)
                .setTitle(choice.title())
                .setSingleChoiceItems(choice.choiceTitles(), choice.selectedIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored before onValueChanged so the row reads the new
                        // value. The dismiss that follows re-enables the handlers.
                        choice.select(which);
                        item.onValueChanged();
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setEnabled(true);
                    }
                })
                .show();
    }
}
