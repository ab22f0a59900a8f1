/*
 * Each create call inflates a new side_menu_item row and tags it with its SideMenuTabType. It sets
 * the icon and title from resource ids and runs the stored Runnable on click. The factory holds
 * only ids and the action, so it can make any number of rows.
 */
package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.functional.Factory;

/**
 * Makes a side menu row with an icon and a title that runs its action when clicked.
 */
public class SideMenuItemFactory implements Factory<View> {
    private final Context _context;
    private final SideMenuTabType _type;
    private final int _titleId;
    private final int _iconId;
    private final Runnable _onClick;

    public SideMenuItemFactory(Context context, SideMenuTabType type, int titleId, int iconId, Runnable onClick) {
        _context = context;
        _type = type;
        _titleId = titleId;
        _iconId = iconId;
        _onClick = onClick;
    }

    @Override
    public View create() {
        // Inflated with no parent; SideMenuLayout supplies the layout params when it adds the row.
        final View row = LayoutInflater.from(_context).inflate(R.layout.side_menu_item, null);
        row.setTag(_type);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(_iconId);
        ((TextView) row.findViewById(R.id.title)).setText(_titleId);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick is run on every click, so it must not be null.
                _onClick.run();
            }
        });
        return row;
    }
}
