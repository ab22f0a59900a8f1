package com.elmelin.anastasiadate.widget.tab;

import android.view.View;

/**
 * A view of tabs above one data area.
 */
public interface TabbedView {
    void setDataView(View view);

    void setActiveTab(int index);
}
