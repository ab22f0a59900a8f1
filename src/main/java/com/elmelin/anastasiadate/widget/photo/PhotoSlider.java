package com.elmelin.anastasiadate.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager of photos whose swiping can be turned off, e.g. while a photo is zoomed.
 */
public class PhotoSlider extends ViewPager {
    private boolean _swipesEnabled = true;

    public PhotoSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSwipes(boolean enabled) {
        _swipesEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While off, touches are neither taken from the children nor used for paging. The flag is
        // tested first, so the pager never sees them then.
        return _swipesEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _swipesEnabled && super.onTouchEvent(event);
    }
}
