package com.elmelin.anastasiadate.widget.tab;

import android.view.View;

/**
 * A row of tab buttons above one data area that shows the selected tab's view.
 */
public interface TabbedView {
    /**
     * Replaces what the data area shows with this view.
     */
    void setDataView(View view);

    /**
     * Marks the tab of that index selected; -1 selects none.
     */
    void setActiveTab(int index);
}
