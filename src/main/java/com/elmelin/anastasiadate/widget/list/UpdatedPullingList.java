package com.elmelin.anastasiadate.widget.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.elmelin.anastasiadate.widget.list.sort.SortController;
import com.openwidget.listview.RefreshAndLoadMoreListView;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.lists.ListItem;
import com.welrotec.mdtlib.lists.ListSettings;
import com.welrotec.mdtlib.lists.dataset.ListDataSet;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract list that wraps a RefreshAndLoadMoreListView with pull-to-refresh, load-more paging and
 * a "sort by" header that appears on over-scroll. Subclasses supply the item factory, rows are
 * held in a ListDataSet and the adapter comes from ListSettings. init wires the controller to the
 * sort choice, item clicks, refresh and paging. The chosen sort is saved in SharedPreferences
 * under the sort's preferences key. Results come back through refresh and add, which update the
 * data set and end the matching progress indicator. init must precede setData, refresh, add and
 * reloadData, since it creates _adapter.
 */
public abstract class UpdatedPullingList<DataType, ListItemType extends ListItem<DataType>> extends LinearLayout {
    private RefreshAndLoadMoreListView _listView;
    private ListDataSet _dataSet;
    private BaseAdapter _adapter;
    private TextView _sortByTextView;

    private DataSort[] _sorts;

    public UpdatedPullingList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.updated_pulling_list, this);
        _listView = findViewById(R.id.list_view);
        _listView.setDividerHeight(0);
        _dataSet = new ListDataSet<DataType>(new LinkedList<DataType>());
        // Inflated without a parent; it is later attached as an additional list header.
        _sortByTextView = (TextView) LayoutInflater.from(getContext())
                .inflate(ResourcesUtils.getSpecializedResourceID(getContext(), R.layout.sort_by), null);
    }

    /**
     * Reads the saved sort key from the preferences file named by the default sort. A missing or
     * empty key yields the default sort; otherwise fromString on the default sort turns the key
     * back into a sort.
     */
    protected DataSort defaultSortBy(SortController controller) {
        SharedPreferences preferences =
                getContext().getSharedPreferences(controller.defaultSort().preferencesSortKey(), Context.MODE_PRIVATE);

        // Uses the same entry name that updateSort writes, so a saved choice survives recreation
        // of the view.
        String key = preferences.getString("UpdatedPullingList", "");
        if (TextUtils.isEmpty(key)) {
            return controller.defaultSort();
        } else {
            return controller.defaultSort().fromString(key);
        }
    }

    public void setHeaderStyle(RefreshAndLoadMoreListView.Style style) {
        _listView.setHeaderStyle(style);
    }

    private void configureSort(final UpdatedPullingListControllerInterface controller, final DataSort[] sorts) {
        _sorts = sorts;
        // Applies the saved sort at once, so it is active and labelled before the first load.
        updateSort(controller, defaultSortBy(controller));
        _sortByTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context themedContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(themedContext);
                builderSingle.setTitle(R.string.sort_by_title);
                // currentSortIndex compares by identity and falls back to 0, so a current sort
                // that is not one of the instances in _sorts pre-selects the first entry.
                builderSingle.setSingleChoiceItems(sortTitles(), currentSortIndex(controller.currentSort()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sort is applied and saved before the refresh, so the reload uses the
                        // new order.
                        updateSort(controller, _sorts[which]);
                        controller.refresh();
                        updateSortByText(controller.currentSort().title(getContext()));
                        dialog.dismiss();
                    }
                });

                builderSingle.setTitle(R.string.sort_by_title);
                builderSingle.show();
            }
        });
    }

    private String[] sortTitles() {
        String[] sorts = new String[_sorts.length];
        // Titles follow the order of _sorts, so the dialog's which index maps straight back to
        // _sorts[which].
        for (int i = 0; i < sorts.length; i++)
            sorts[i] = _sorts[i].title(getContext());
        return sorts;
    }

    private int currentSortIndex(DataSort currentSort) {
        for (int i = 0; i < _sorts.length; i++)
            if (_sorts[i] == currentSort)
                return i;
        return 0;
    }

    protected void updateSort(SortController controller, DataSort sort) {
        controller.updateSort(sort);
        SharedPreferences.Editor editor =
                getContext().getSharedPreferences(controller.currentSort().preferencesSortKey(), Context.MODE_PRIVATE).edit();
        // Stores the controller's current sort after the update, not the argument, under the key
        // read back by defaultSortBy; commit writes synchronously.
        editor.putString("UpdatedPullingList", controller.currentSort().key());
        editor.commit();
        updateSortByText(controller.currentSort().title(getContext()));
    }

    private void updateSortByText(String sortName) {
        _sortByTextView.setText(getContext().getString(R.string.sort_by) + sortName);
    }

    public void init(final UpdatedPullingListControllerInterface controller, boolean state, DataSort[] sorts) {
        configureSort(controller, sorts);

        // The adapter wraps _dataSet, so later setData or appendData followed by
        // notifyDataSetChanged redraws the rows.
        _adapter = ListSettings.create(_dataSet, listItemFactory(), null);
        _listView.setAdapter(_adapter);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position counts header views, so they are subtracted to get the data
                // index. For example, with one header a tap at position 3 selects item 2.
                controller.onSelected(_dataSet.get(position - _listView.getHeaderViewsCount()));
            }
        });

        _listView.setOnOverScrolledListener(new RefreshAndLoadMoreListView.OnOverScrolledListener() {
            @Override
            public void onOverScrolled() {
                // The sort header is added only if none is attached yet and there is more than one
                // sort to choose from.
                if (_listView.getAdditionalHeadersCount() == 0 && _sorts.length > 1)
                    _listView.addAdditionalHeaderView(_sortByTextView);
            }
        });

        _listView.setOnDownScrolledListener(new RefreshAndLoadMoreListView.OnDownScrolledListener() {
            @Override
            public void onDownScrolled() {
                if (_listView.getAdditionalHeadersCount() > 0 && _sorts.length > 1)
                    _listView.removeAdditionalHeaderView(_sortByTextView);
            }
        });

        _listView.setOnRefreshListener(new RefreshAndLoadMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.refresh();
            }
        });

        _listView.setDataProvider(new RefreshAndLoadMoreListView.DataProvider() {
            @Override
            public boolean hasMore() {
                return controller.hasMoreData();
            }
        });

        // true starts a fresh refresh and enables paging. false only restores the saved scroll
        // position with no load, and paging is then enabled by restoreData.
        if (state) {
            _listView.refresh();
            _listView.setOnLoadMoreListener(
                    () -> controller.nextData()
            );
        } else {
            _listView.setSelectionFromTop(controller.selected(), controller.offset());
        }
    }

    public int getSelection() {
        return _listView.getFirstVisiblePosition();
    }

    public void setBackground(int color) {
        _listView.setBackgroundColor(color);
    }

    public int getOffset() {
        // Android returns a negative top for a row that is partly scrolled off, so the offset can
        // be below zero.
        if (_listView.getChildAt(0) == null)
            return 0;
        else
            return _listView.getChildAt(0).getTop();
    }

    public Runnable onRefreshComplete() {
        return new Runnable() {
            @Override
            public void run() {
                // The sort header is dropped when a refresh finishes, before the refresh indicator
                // is closed.
                if (_listView.getAdditionalHeadersCount() > 0)
                    _listView.removeAdditionalHeaderView(_sortByTextView);
                _listView.completeRefreshing();
            }
        };
    }

    public Runnable onLoadMoreComplete() {
        return new Runnable() {
            @Override
            public void run() {
                _listView.completeLoadMore();
            }
        };
    }

    abstract protected Factory listItemFactory();

    public void refresh(List abstractLetters) {
        // Replaces all rows and then ends the refresh indicator, whereas add appends rows and ends
        // the load-more indicator.
        setData(abstractLetters);
        onRefreshComplete().run();
    }

    public void reloadData() {
        _adapter.notifyDataSetChanged();
    }

    public void setData(List<DataType> letters) {
        _dataSet.setData(letters);
        _adapter.notifyDataSetChanged();
    }

    /**
     * Counterpart of init with state false: it restores the rows and scroll position, then turns
     * on paging.
     */
    public void restoreData(final UpdatedPullingListControllerInterface controller, List letters) {
        setData(letters);
        _listView.setSelectionFromTop(controller.selected(), controller.offset());
        _listView.setOnLoadMoreListener(
                () -> controller.nextData()
        );
    }

    public void add(List abstractLetters) {
        _dataSet.appendData(abstractLetters);
        _adapter.notifyDataSetChanged();
        onLoadMoreComplete().run();
    }
}
