/*
 * Builds one tappable row per criterion the controller supplies, plus a search button. Each row
 * shows the criterion's title and current value and opens a single-choice dialog to change it.
 * Choices are written straight into the criterion objects, so the controller reads them when
 * searching and the view hands nothing back.
 */
package com.elmelin.anastasiadate.views.ladies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.properties.SingleChoiceCriterionDescription;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

/**
 * The search form: a lady's name and the criteria, each chosen in a dialog.
 */
public class SearchSettingsView extends BasicView<SearchSettingsViewController> {
    public SearchSettingsView(final SearchSettingsViewController controller) {
        super(controller, R.layout.view_search_settings);
        for (SingleChoiceCriterionDescription criterion : controller.criteria()) {
            addCriterion(criterion);
        }
        new ViewClickHandler<SearchSettingsViewController>(controller, view(), R.id.search) {
            @Override
            public void handleClick() {
                // The typed name is trimmed before it is passed, so a name of only spaces reaches
                // the controller as an empty string.
                controller.onSearch(((EditText) view().findViewById(R.id.search_name)).getText().toString().trim());
            }
        };
    }

    private void addCriterion(final SingleChoiceCriterionDescription criterion) {
        // The row is the platform's one-line list item layout, cast to TextView and appended to
        // the criteria container in the order the controller lists the criteria.
        final TextView row = (TextView) LayoutUtils.inflateLayout(controller().activity(), android.R.layout.simple_list_item_1);
        ((ViewGroup) view().findViewById(R.id.criteria)).addView(row);
        showValue(row, criterion);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the criterion's current selection checked. Picking an item
                // selects it, redraws this row and closes the dialog.
                new AlertDialog.Builder(controller().activity())
                        .setTitle(criterion.title())
                        .setSingleChoiceItems(criterion.choiceTitles(), criterion.selectedIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                criterion.select(which);
                                showValue(row, criterion);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void showValue(TextView row, SingleChoiceCriterionDescription criterion) {
        row.setText(controller().activity().getString(R.string.search_criterion, criterion.title(), criterion.valueText()));
    }
}
