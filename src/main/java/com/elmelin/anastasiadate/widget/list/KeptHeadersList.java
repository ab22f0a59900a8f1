/*
 * Shows a grouped list with a panel of pinned section headers laid over its top. While the user
 * scrolls, a header is added to the panel once its row passes under the panel and removed once the
 * row comes back. ListScrollListener calls two runnables, one during scrolling and one when
 * scrolling stops. Each asks the adapter for the second header position and hands it to
 * updatedHeadersPanel, which branches on the scroll direction. setAdapter must be called before
 * data or scroll events arrive, because every path dereferences _adapter.
 */
package com.elmelin.anastasiadate.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.widget.GroupedDataAdapter;
import com.elmelin.anastasiadate.widget.ListScrollListener;
import com.elmelin.anastasiadate.widget.ScrolledHeadersPanel;
import com.welrotec.mdtlib.lists.ListItem;
import com.welrotec.mdtlib.utils.LayoutUtils;

import java.util.List;

public class KeptHeadersList<DataType, Item extends ListItem<DataType>> extends FrameLayout {
    private View _baseView;
    private ListScrollListener _listScrollListener;
    private ListView _list;
    private GroupedDataAdapter _adapter;
    private ScrolledHeadersPanel _scrolledHeadersPanel;

    public KeptHeadersList(Context context) {
        super(context);
        initialize(context);
    }

    public KeptHeadersList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public KeptHeadersList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Keeps the first section's header pinned; the isDisplayed check stops header 0 from being
     * added twice.
     */
    public void keepFirstHeader() {
        if (!_scrolledHeadersPanel.isDisplayed(0)) {
            _scrolledHeadersPanel.addHeader(0, _adapter.getHeaderName(0));
        }
    }

    public void updateAdapter() {
        _adapter.notifyDataSetChanged();
        // Runs after the data change so that the pinned first header reflects the refreshed
        // adapter.
        keepFirstHeader();
    }

    public void clearAdapter() {
        // Only the adapter is cleared; headers already pinned in the panel stay until scrolling
        // removes them.
        _adapter.clear();
    }

    public void addData(String key, List data) {
        _adapter.addData(key, data);
    }

    public void setAdapter(GroupedDataAdapter<DataType, Item> adapter) {
        _adapter = adapter;
        _list.setAdapter(_adapter);
    }

    public GroupedDataAdapter<DataType, Item> getAdapter() {
        return _adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        _list.setOnItemClickListener(listener);
    }

    private void initialize(Context context) {
        // The inflated view is kept so the child lookups below resolve inside this layout.
        addView(_baseView = LayoutUtils.inflateLayout(context, R.layout.frame_kept_headers_list));

        _list = _baseView.findViewById(R.id.list);
        configureListScrollListener();
        _scrolledHeadersPanel = _baseView.findViewById(R.id.headers_panel);
        // Starts the panel empty so that only headers added by the scroll logic appear.
        _scrolledHeadersPanel.removeAllViews();
    }

    private void configureListScrollListener() {
        _listScrollListener = new ListScrollListener(_list);
        _listScrollListener.setOnScrollRunnable(onScrollRunnable());
        _listScrollListener.setOnScrollStoppedRunnable(onScrollStoppedRunnable());
        // The listener is attached only after both runnables are set, so no scroll event reaches
        // it half-configured.
        _list.setOnScrollListener(_listScrollListener);
    }

    private Runnable onScrollStoppedRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                int secondHeaderPosition = _adapter.getSecondHeaderPosition();

                updatedHeadersPanel(secondHeaderPosition);
                // Direction is reset only after the panel update, because updatedHeadersPanel
                // reads the direction.
                _listScrollListener.resetDirection();
            }
        };
    }

    private Runnable onScrollRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // With an empty adapter there is no header to ask about, so position 0 is used
                // instead.
                int headerPositionId = _adapter.getCount() > 0 ?
                        _adapter.getSecondHeaderPosition() : 0;
                updatedHeadersPanel(headerPositionId);
            }
        };
    }

    private void onScrollUp(int headerPositionId) {
        // Scrolling up: a header whose row is already above the first visible row is pinned.
        if (headerPositionId < _list.getFirstVisiblePosition() && !_scrolledHeadersPanel.isDisplayed(headerPositionId)) {
            String headerName = _adapter.getHeaderName(headerPositionId);
            _scrolledHeadersPanel.addHeader(headerPositionId, headerName);
        }

        // A header row that is still visible is pinned once its top reaches the panel's height.
        // For example, with a 40 px panel, a row at top 30 is pinned. The child index is the
        // position minus the first visible position, so header 12 with row 10 first visible is
        // child 2.
        if (_list.getFirstVisiblePosition() <= headerPositionId && headerPositionId <= _list.getLastVisiblePosition()) {
            View headerPositionView = _list.getChildAt(headerPositionId - _list.getFirstVisiblePosition());
            if (headerPositionView != null && headerPositionView.getTop() <= _scrolledHeadersPanel.getHeight() && !_scrolledHeadersPanel.isDisplayed(headerPositionId)) {
                String headerName = _adapter.getHeaderName(headerPositionId);
                _scrolledHeadersPanel.addHeader(headerPositionId, headerName);
            }
        }
    }

    private void onScrollDown(int headerPositionId) {

        // Scrolling down: a header whose row has moved below the last visible row is unpinned.
        if (headerPositionId > _list.getLastVisiblePosition()) {
            _scrolledHeadersPanel.removeHeader(headerPositionId);
        }

        if (_list.getFirstVisiblePosition() <= headerPositionId && headerPositionId <= _list.getLastVisiblePosition()) {
            View headerView = _list.getChildAt(headerPositionId - _list.getFirstVisiblePosition());

            // A visible header row is unpinned once its bottom is at or below the panel's height.
            // For example, with a 40 px panel, a row bottom at 55 removes it.
            if (headerView != null && headerView.getBottom() >= _scrolledHeadersPanel.getHeight()) {
                _scrolledHeadersPanel.removeHeader(headerPositionId);
            }
        }
    }

    private void updatedHeadersPanel(int headerPositionId) {
        // When the listener reports neither direction, the panel is left unchanged.
        if (_listScrollListener.isScrollUp()) {
            onScrollUp(headerPositionId);
        } else if (_listScrollListener.isScrollDown()) {
            onScrollDown(headerPositionId);
        }
    }
}
