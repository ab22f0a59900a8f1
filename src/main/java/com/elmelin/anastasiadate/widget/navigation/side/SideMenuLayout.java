/*
 * A ScrollView may hold only a single child, so the constructor adds one vertical LinearLayout and
 * every row goes into it. addTopView builds a row from a factory, appends it at full width and
 * returns it. The caller keeps that returned view so it can later pass it to removeTopView.
 */
package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welrotec.mdtlib.functional.Factory;

/**
 * The scrollable side menu: rows are appended to its top section.
 */
public class SideMenuLayout extends ScrollView {
    private final LinearLayout _top;

    public SideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _top = new LinearLayout(context);
        _top.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the column grow taller than the screen so that it scrolls.
        addView(_top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View addTopView(Factory<View> factory) {
        final View view = factory.create();
        _top.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void removeTopView(View view) {
        _top.removeView(view);
    }
}
