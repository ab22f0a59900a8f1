/*
 * Renders the controller's letters as a horizontal strip and rebuilds every item on each update. A
 * tap passes the letter back to the controller, which decides whether to open it.
 */
package com.elmelin.anastasiadate.views.correspondence.details.letters;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.elmelin.anastasiadate.widget.HorizontalViewSlider;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

/**
 * One item per letter: the lady's name and the subject, the open letter's in bold.
 */
public class HorizontalLettersListView extends BasicView<HorizontalLettersListViewControllerInterface> {
    protected HorizontalLettersListView(HorizontalLettersListViewControllerInterface controller) {
        super(controller, R.layout.view_letters_strip);
    }

    public void update() {
        // getDimension gives pixels as a float, and the cast drops the fraction, so 120.75 becomes
        // 120. This single width is used both for the slider and for every item.
        final int width = (int) controller().activity().getResources().getDimension(R.dimen.letters_slider_item_width);
        ((HorizontalViewSlider) view()).configure(width);
        final LinearLayout content = view().findViewById(R.id.letters_slider_content);
        // Old items are removed first, so repeated updates do not pile up duplicates.
        content.removeAllViews();
        for (final Letter letter : controller().letters()) {
            final View item = LayoutUtils.inflateLayout(controller().activity(), R.layout.letters_list_item_small);
            final TextView name = item.findViewById(R.id.list_item_name);
            name.setText(letter.lady().name());
            // Bold is decided by equals against the controller's current letter, so only that
            // letter is bold.
            name.setTypeface(null, letter.equals(controller().current()) ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) item.findViewById(R.id.subject)).setText(
                    LettersUtils.subjectForLetter(controller().activity(), letter, controller().templates()));
            new ViewClickHandler<HorizontalLettersListViewControllerInterface>(controller(), item) {
                @Override
                public void handleClick() {
                    controller().onLetterClick(letter);
                }
            };
            // Every item gets the same fixed width and fills the strip's height.
            content.addView(item, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
