/*
 * Compares each onScroll report with the previous one, using the first visible position and the
 * top pixel of the first child. From that it sets a direction that stays until the next movement
 * or until resetDirection is called. onScrollStateChanged keeps a scrolling flag that gates the
 * per-step runnable, and it runs the stopped runnable each time the state becomes idle.
 */
package com.elmelin.anastasiadate.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Tracks which way a list's content moves: "up" while later rows come into view. Runs one
 * runnable on each scroll step while the list scrolls and another when scrolling stops.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
    private final ListView _list;
    private Runnable _onScroll;
    private Runnable _onScrollStopped;
    /**
     * The last reported first-visible position and first-child top, both 0 before the first
     * report.
     */
    private int _lastPosition;
    private int _lastTop;
    /**
     * 1 means up, -1 means down and 0 means unknown. A report that shows no movement leaves it
     * unchanged.
     */
    private int _direction;
    private boolean _scrolling;

    public ListScrollListener(ListView list) {
        _list = list;
    }

    public void setOnScrollRunnable(Runnable runnable) {
        _onScroll = runnable;
    }

    public void setOnScrollStoppedRunnable(Runnable runnable) {
        _onScrollStopped = runnable;
    }

    public void resetDirection() {
        _direction = 0;
    }

    public boolean isScrollUp() {
        return _direction > 0;
    }

    public boolean isScrollDown() {
        return _direction < 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        _scrolling = scrollState != SCROLL_STATE_IDLE;
        if (!_scrolling && _onScrollStopped != null) {
            _onScrollStopped.run();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final View first = _list.getChildAt(0);
        final int top = first == null ? 0 : first.getTop();
        // Example: the first row stays 5 and its top goes from -10 to -30, so the content moved up
        // and the direction is 1. A first row of 4 after 5, or a top of -10 after -30, gives -1.
        // The same row with the same top keeps the previous value.
        if (firstVisibleItem > _lastPosition || (firstVisibleItem == _lastPosition && top < _lastTop)) {
            _direction = 1;
        } else if (firstVisibleItem < _lastPosition || top > _lastTop) {
            _direction = -1;
        }
        _lastPosition = firstVisibleItem;
        _lastTop = top;
        // Reports that arrive while the state is idle update the direction but don't run the
        // runnable.
        if (_scrolling && _onScroll != null) {
            _onScroll.run();
        }
    }
}
