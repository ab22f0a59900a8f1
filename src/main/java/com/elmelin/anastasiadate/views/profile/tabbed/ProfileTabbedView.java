/*
 * Builds a tab bar with one button each for details, photos and interview, and a content area that
 * holds the current tab's view. Each button's click handler reads the shared _selectedTab field. A
 * click on the selected button asks the controller to change focus, and a click on any other
 * button asks it to focus the bottom and select that button's index. setActiveTab marks which
 * button is selected, and setDataView swaps in the content view.
 */
package com.elmelin.anastasiadate.views.profile.tabbed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.tab.TabbedView;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

public class ProfileTabbedView
        extends BasicView<ProfileTabbedViewControllerInterface>
        implements TabbedView
{
    /**
     * Buttons are added in this order, so details, photos and interview get tab indexes 0, 1 and
     * 2.
     */
    protected ProfileTabbedView(ProfileTabbedViewControllerInterface controller) {
        super(controller, R.layout.view_profile_tabbed);

        // Now wire up a few layouts.
        _tabs = view().findViewById(R.id.tabs_layout);
        // _data holds the one content view of the current tab.
        _data = view().findViewById(R.id.data_layout);

        // Finally, add a button for each tab.
        addTabButton(ResourcesUtils.getSpecializedResourceID(controller.activity(), R.drawable.tab_details),
                R.string.tab_details_button);
        addTabButton(ResourcesUtils.getSpecializedResourceID(controller.activity(), R.drawable.tab_photos),
                R.string.tab_photos_button);
        addTabButton(ResourcesUtils.getSpecializedResourceID(controller.activity(), R.drawable.tab_interview),
                R.string.tab_interview_button);
    }

    private void addTabButton(int backgroundResID, int textResID) {
        // Inflate the tab button.
        final View buttonView = LayoutUtils.inflateLayout(controller().activity(),
                                                          ResourcesUtils.getSpecializedResourceID(controller().activity(),
                                                          R.layout.tab_button));

        // This is read before the button is added below, so it equals the button's own position:
        // with two buttons already present it is 2.
        final int tabIndex = _tabs.getChildCount();

        // Register a handler on the click.
        buttonView.setOnClickListener(new ViewClickHandler(null) {
            @Override
            public void handleClick() {
                // This checks whether this button is the one that setActiveTab last marked.
                if (_selectedTab != null && _selectedTab.equals(buttonView))
                    controller().changeFocus();
                else {
                    // Focus moves to the bottom before the tab at the captured index is selected.
                    controller().focusBottom();
                    controller().selectTab(tabIndex);
                }
            }
        });

        // Set up the text and the picture.
        TextView tabname = buttonView.findViewById(R.id.tab_button_name);
        tabname.setBackgroundResource(backgroundResID);
        // The button is then added with MATCH_PARENT width, the tab_height dimension cut to an int
        // as its height, and weight 1.
        tabname.setText(textResID);

        // finally, add to the tabs ViewGroup!
        _tabs.addView(buttonView,
                      new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                              (int) controller().activity().getResources().getDimension(R.dimen.tab_height),
                              1));
    }

    public void resetDataView() {
        _data.removeAllViews();
    }

    @Override
    public void setDataView(View view) {
        // Clearing first keeps _data holding at most the single view passed in.
        _data.removeAllViews();
        _data.addView(view);
    }

    @Override
    public void setActiveTab(int index) {
        // The old button is unmarked before the new one is marked, so at most one button is
        // selected.
        if (_selectedTab != null) _selectedTab.setSelected(false);

        // -1 means no tab is selected; any other index must be a child position in _tabs.
        if (index != -1) {
            _selectedTab = _tabs.getChildAt(index);
            _selectedTab.setSelected(true);
        } else _selectedTab = null;
    }

    private ViewGroup _tabs;
    private ViewGroup _data;
    /**
     * This is the button currently marked selected, or null when none is.
     */
    private View _selectedTab;
}
