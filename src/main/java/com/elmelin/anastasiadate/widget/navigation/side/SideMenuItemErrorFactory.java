/*
 * Builds the ordinary row through the parent factory, then fills in the layout's error_text view
 * with the given string resource and makes it visible.
 */
package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;

/**
 * A side menu row with a second line telling of an error.
 */
public class SideMenuItemErrorFactory extends SideMenuItemFactory {
    private final int _errorId;

    public SideMenuItemErrorFactory(Context context, SideMenuTabType type, int titleId, int errorId, int iconId, Runnable onClick) {
        super(context, type, titleId, iconId, onClick);
        _errorId = errorId;
    }

    @Override
    public View create() {
        // super.create has already tagged the row, set its icon and title and wired the click, so
        // only the error line is added here.
        final View row = super.create();
        final TextView error = row.findViewById(R.id.error_text);
        error.setText(_errorId);
        error.setVisibility(View.VISIBLE);
        return row;
    }
}
