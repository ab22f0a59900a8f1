/*
 * Keeps header rows tagged with their Integer position and sorted in ascending order, so they
 * appear in list order whatever order they are added in. Lookup and removal use findViewWithTag,
 * which compares tags by equals, so a boxed position matches.
 */
package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.utils.LayoutUtils;

/**
 * Group headers pinned over a list, in list order; each is known by its adapter position.
 */
public class ScrolledHeadersPanel extends LinearLayout {
    public ScrolledHeadersPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDisplayed(int positionId) {
        return findViewWithTag(positionId) != null;
    }

    public void addHeader(int positionId, String name) {
        final TextView header = (TextView) LayoutUtils.inflateLayout(getContext(), R.layout.list_header);
        header.setText(name);
        header.setTag(positionId);
        int index = 0;
        // Finds the first child whose tag is not smaller; every child must carry an Integer tag
        // for the cast. Example: tags 2, 7, 12 and position 9 give index 2, which places the new
        // header between 7 and 12. A duplicate position goes in front of the existing header.
        while (index < getChildCount() && (Integer) getChildAt(index).getTag() < positionId) {
            index++;
        }
        addView(header, index);
    }

    public void removeHeader(int positionId) {
        final View header = findViewWithTag(positionId);
        if (header != null) {
            removeView(header);
        }
    }
}
