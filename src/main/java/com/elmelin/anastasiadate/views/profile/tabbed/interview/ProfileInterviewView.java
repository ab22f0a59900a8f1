/*
 * Lays out each interview answer from the controller as a text cell in a one-column grid.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.interview;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.widget.GridControl;
import com.welrotec.mdtlib.views.BasicView;

/**
 * Her interview answers, one full-width cell each.
 */
public class ProfileInterviewView extends BasicView<ProfileInterviewViewControllerInterface> {
    protected ProfileInterviewView(ProfileInterviewViewControllerInterface controller) {
        super(controller, R.layout.view_profile_details_interview);
    }

    public void update() {
        // A new grid is made over the view's root on every update.
        final GridControl grid = new GridControl(controller().activity(), view(), 1);
        for (Object answer : controller().interviews()) {
            final TextView cell = new TextView(controller().activity());
            // Answers may be any objects; String.valueOf writes a null one as the text null.
            cell.setText(String.valueOf(answer));
            // Padding values are pixels: 8 above and 8 below.
            cell.setPadding(0, 8, 0, 8);
            grid.addItem(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
