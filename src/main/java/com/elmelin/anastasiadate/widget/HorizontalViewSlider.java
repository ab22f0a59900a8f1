/*
 * Turns the raw touch stream into a start and stop pair for a ScrollStateListener, and snaps the
 * scroll to the nearest multiple of the configured item width when the finger lifts. The _dragged
 * flag joins the two halves. The first event of a gesture that is not up or cancel sets it and
 * reports a start. The up or cancel event then clears it, snaps the scroll and reports a stop.
 */
package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.elmelin.anastasiadate.widget.scroll.ScrollStateListener;

/**
 * A horizontal scroller of equal items that stops on an item's edge and tells when a drag starts
 * and ends.
 */
public class HorizontalViewSlider extends HorizontalScrollView {
    /**
     * Starts at 1, and configure clamps any value to at least 1, so the division used for snapping
     * never divides by zero.
     */
    private int _itemWidth = 1;
    private ScrollStateListener _listener;
    private boolean _dragged;

    public HorizontalViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(int itemWidth) {
        _itemWidth = Math.max(1, itemWidth);
    }

    public void setScrollStateListener(ScrollStateListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final boolean ends = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (!ends && !_dragged) {
            _dragged = true;
            if (_listener != null) {
                _listener.onScrollStart();
            }
        }
        final boolean handled = super.onTouchEvent(event);
        if (ends && _dragged) {
            _dragged = false;
            // This runs after super has handled the ending event. It rounds to the nearest item
            // edge: with width 100 and scroll 260, 2.6 rounds to 3 and the view moves to 300,
            // while 240 goes back to 200.
            smoothScrollTo(Math.round((float) getScrollX() / _itemWidth) * _itemWidth, 0);
            if (_listener != null) {
                _listener.onScrollStopped();
            }
        }
        return handled;
    }
}
