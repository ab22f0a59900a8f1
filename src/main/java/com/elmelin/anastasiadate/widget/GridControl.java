/*
 * Fills a vertical LinearLayout with horizontal rows. Each addItem appends to the current row, and
 * a new row starts when there is none or the current one has _columns children. count reports the
 * items added.
 */
package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays views out in rows of a number of columns inside a vertical LinearLayout, which it empties
 * first.
 */
public class GridControl {
    private final Context _context;
    private final LinearLayout _container;
    private final int _columns;
    private LinearLayout _row;
    private int _count;

    public GridControl(Context context, View root, int columns) {
        this(context, root, columns, View.NO_ID);
    }

    public GridControl(Context context, View root, int columns, int containerId) {
        _context = context;
        // Without a container id, the root itself must be the LinearLayout.
        _container = (LinearLayout) (containerId == View.NO_ID ? root : root.findViewById(containerId));
        _columns = columns;
        _container.removeAllViews();
    }

    public void setVerticalDividerDrawable(int drawableRes) {
        _container.setDividerDrawable(_context.getResources().getDrawable(drawableRes, _context.getTheme()));
        _container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void addItem(View item) {
        // Width 0 with weight 1 gives each item an equal share of its row: with 3 columns, each
        // item takes a third.
        addItem(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void addItem(View item, LinearLayout.LayoutParams params) {
        // With 3 columns, items 1 to 3 share one row and item 4 opens a second; a row cut short by
        // goToNextRow keeps its fewer items.
        if (_row == null || _row.getChildCount() >= _columns) {
            _row = new LinearLayout(_context);
            _container.addView(_row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        _row.addView(item, params);
        // Counts items, not rows.
        _count++;
    }

    /**
     * The next item starts a new row.
     */
    public void goToNextRow() {
        _row = null;
    }

    public int count() {
        return _count;
    }
}
