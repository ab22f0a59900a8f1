// Stand-in for RefreshAndLoadMoreListView, an outside list widget that no registry serves: a ListView
// with pull-to-refresh, load-more at the end and removable extra headers; only the members the app calls.
package com.openwidget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class RefreshAndLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    public enum Style { Light, Dark }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnOverScrolledListener {
        void onOverScrolled();
    }

    public interface OnDownScrolledListener {
        void onDownScrolled();
    }

    public interface DataProvider {
        boolean hasMore();
    }

    private final FrameLayout _refreshHeader;
    private final FrameLayout _loadMoreFooter;
    private int _additionalHeaders;
    private OnRefreshListener _onRefresh;
    private OnLoadMoreListener _onLoadMore;
    private OnOverScrolledListener _onOverScrolled;
    private OnDownScrolledListener _onDownScrolled;
    private DataProvider _dataProvider;
    private boolean _refreshing;
    private boolean _loadingMore;
    private float _pullStart = -1;
    private float _lastY;

    public RefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _refreshHeader = indicator(context);
        _loadMoreFooter = indicator(context);
        addHeaderView(_refreshHeader, null, false);
        addFooterView(_loadMoreFooter, null, false);
        super.setOnScrollListener(this);
    }

    private static FrameLayout indicator(Context context) {
        final FrameLayout holder = new FrameLayout(context);
        final ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        holder.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return holder;
    }

    private static void show(FrameLayout indicator, boolean shown) {
        indicator.getChildAt(0).setVisibility(shown ? VISIBLE : GONE);
    }

    public void setHeaderStyle(Style style) {
        _refreshHeader.setBackgroundColor(style == Style.Dark ? Color.DKGRAY : Color.TRANSPARENT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        _onRefresh = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        _onLoadMore = listener;
    }

    public void setOnOverScrolledListener(OnOverScrolledListener listener) {
        _onOverScrolled = listener;
    }

    public void setOnDownScrolledListener(OnDownScrolledListener listener) {
        _onDownScrolled = listener;
    }

    public void setDataProvider(DataProvider provider) {
        _dataProvider = provider;
    }

    public int getAdditionalHeadersCount() {
        return _additionalHeaders;
    }

    public void addAdditionalHeaderView(View view) {
        addHeaderView(view);
        _additionalHeaders++;
    }

    public void removeAdditionalHeaderView(View view) {
        if (removeHeaderView(view)) {
            _additionalHeaders--;
        }
    }

    /**
     * Shows the refresh indicator and asks the listener for fresh data.
     */
    public void refresh() {
        if (_refreshing) {
            return;
        }
        _refreshing = true;
        show(_refreshHeader, true);
        if (_onRefresh != null) {
            _onRefresh.onRefresh();
        }
    }

    public void completeRefreshing() {
        _refreshing = false;
        show(_refreshHeader, false);
    }

    public void completeLoadMore() {
        _loadingMore = false;
        show(_loadMoreFooter, false);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    /**
     * A pull down from the top longer than a sixth of the list's height refreshes on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _pullStart = atTop() ? y : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (y > _lastY && atTop()) {
                    if (_pullStart < 0) {
                        _pullStart = _lastY;
                    }
                    if (_onOverScrolled != null) {
                        _onOverScrolled.onOverScrolled();
                    }
                } else if (y < _lastY && _onDownScrolled != null) {
                    _onDownScrolled.onDownScrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (_pullStart >= 0 && y - _pullStart > getHeight() / 6f) {
                    refresh();
                }
                _pullStart = -1;
                break;
            default:
                _pullStart = -1;
        }
        _lastY = y;
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reaching the last row asks for the next page while the provider says there is more.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (!_loadingMore && !_refreshing && hasRows && _onLoadMore != null && _dataProvider != null
                && firstVisibleItem + visibleItemCount >= totalItemCount && _dataProvider.hasMore()) {
            _loadingMore = true;
            show(_loadMoreFooter, true);
            _onLoadMore.onLoadMore();
        }
    }
}
