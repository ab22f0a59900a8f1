package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.welrotec.mdtlib.functional.Factory;

/**
 * Makes a side menu row with a spinner, shown while the purchase packages are unknown.
 */
public class SideMenuItemProgress implements Factory<View> {
    private final Context _context;
    private final SideMenuTabType _type;

    public SideMenuItemProgress(Context context, SideMenuTabType type) {
        _context = context;
        _type = type;
    }

    @Override
    public View create() {
        final ProgressBar progress = new ProgressBar(_context);
        // Tagged like the other rows, so the spinner carries its type, e.g. Progress, the same
        // way.
        progress.setTag(_type);
        return progress;
    }
}
