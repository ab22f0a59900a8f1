package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.properties.SingleChoiceCriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

import java.util.List;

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
        final List<SerializablePair<String, String>> choices = choice.choices();
        final String[] labels = new String[choices.size() + 1];
        labels[0] = choice.notSetText();
        for (int i = 0; i < choices.size(); i++) {
            labels[i + 1] = choices.get(i).second();
        }
        setEnabled(false);
        new AlertDialog.Builder(activity)
                .setTitle(description.title())
                .setSingleChoiceItems(labels, choice.selectedIndex() + 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice.select(which - 1);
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
