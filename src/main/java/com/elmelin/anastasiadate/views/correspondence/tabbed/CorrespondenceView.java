/*
 * Builds the mail screen's tab bar and data area. The tab buttons and the delete button forward
 * their clicks to the controller. The controller puts the selected tab's view in place with
 * setDataView, marks its button with setActiveTab and toggles the delete button through
 * showDeletionMenu.
 */
package com.elmelin.anastasiadate.views.correspondence.tabbed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.widget.tab.TabbedView;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

/**
 * The inbox, sent and deleted tabs over the selected tab's letters, and the button deleting the
 * checked ones, shown while any is checked.
 */
public class CorrespondenceView extends BasicView<CorrespondenceViewControllerInterface> implements TabbedView {
    /**
     * The order fixes each tab's index, 0 inbox, 1 sent and 2 deleted, and must match the
     * controller's tabs.
     */
    private static final int[] TITLES = {R.string.tab_inbox, R.string.tab_sent, R.string.tab_deleted};

    private final ViewGroup _tabs;
    private final ViewGroup _data;

    CorrespondenceView(CorrespondenceViewControllerInterface controller) {
        super(controller, R.layout.view_correspondence);
        _tabs = view().findViewById(R.id.tabs_layout);
        _data = view().findViewById(R.id.data_layout);
        for (int i = 0; i < TITLES.length; i++) {
            final View button = LayoutUtils.inflateLayout(controller.activity(), R.layout.tab_button);
            ((TextView) button.findViewById(R.id.tab_button_name)).setText(TITLES[i]);
            // A final copy of i, so each button reports its own index when clicked.
            final int index = i;
            new ViewClickHandler<CorrespondenceViewControllerInterface>(controller, button) {
                @Override
                public void handleClick() {
                    controller().selectTab(index);
                }
            };
            // Width 0 with weight 1 makes the three buttons share the bar's width equally.
            _tabs.addView(button, new LinearLayout.LayoutParams(0,
                    (int) controller.activity().getResources().getDimension(R.dimen.tab_height), 1));
        }
        new ViewClickHandler<CorrespondenceViewControllerInterface>(controller, view(), R.id.delete_letters) {
            @Override
            public void handleClick() {
                controller().onDeleteClick();
            }
        };
    }

    @Override
    public void setDataView(View view) {
        _data.removeAllViews();
        _data.addView(view);
    }

    @Override
    public void setActiveTab(int index) {
        // Only the button at index is selected; an index outside 0..2 leaves none selected.
        for (int i = 0; i < _tabs.getChildCount(); i++) {
            _tabs.getChildAt(i).setSelected(i == index);
        }
    }

    void showDeletionMenu(boolean shown) {
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        view().findViewById(R.id.delete_letters).setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
