package com.elmelin.anastasiadate.widget.properties;

import android.view.View;

/**
 * One row of a property list.
 */
public interface Item {
    enum Type {
        Top,
        Middle,
        Bottom
    }

    void setType(Type type);

    /**
     * The row's view; click handlers look up its editor in it.
     */
    View getView();

    /**
     * Shows the row's value again after its description changed, and tells who listens.
     */
    void onValueChanged();
}
