/*
 * Adapter that mixes header rows with data rows. Positions count each group's header followed by
 * its items, while the items sit in one flat ListDataSet drawn by a row adapter from ListSettings.
 * A data position becomes a data-set index by subtracting the group index plus one for that
 * group's header. Groups are added in order with addData, and clear resets everything.
 */
package com.elmelin.anastasiadate.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.lists.ListItem;
import com.welrotec.mdtlib.lists.ListSettings;
import com.welrotec.mdtlib.lists.dataset.ListDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of rows, each led by a header row with the group's key; rows are list items made by the
 * factory.
 */
public class GroupedDataAdapter<DataType, Item extends ListItem<DataType>> extends BaseAdapter {
    private final ListDataSet<DataType> _data = new ListDataSet<>(null);
    private final BaseAdapter _rows;
    private final List<String> _headers = new ArrayList<>();
    /**
     * Adapter position of each header; ascending, because addData appends at the running count.
     */
    private final List<Integer> _headerPositions = new ArrayList<>();
    private int _count;

    public GroupedDataAdapter(Factory<Item> factory) {
        _rows = ListSettings.create(_data, factory);
    }

    @SuppressWarnings("unchecked")
    public void addData(String key, List data) {
        // Example: groups of 2 and 3 items put headers at 0 and 3, and the count becomes 7.
        _headerPositions.add(_count);
        _headers.add(key);
        _count += 1 + data.size();
        _data.appendData(data);
    }

    public void clear() {
        _headers.clear();
        _headerPositions.clear();
        _data.setData(null);
        _count = 0;
    }

    /**
     * The key of the group the position belongs to.
     */
    public String getHeaderName(int position) {
        return _headers.get(group(position));
    }

    /**
     * Past the end when there is a single group.
     */
    public int getSecondHeaderPosition() {
        // With headers at 0 and 3 this returns 3.
        return _headerPositions.size() > 1 ? _headerPositions.get(1) : _count;
    }

    private int group(int position) {
        int group = 0;
        // Linear scan for the last header at or before the position: position 5 with headers at 0
        // and 3 gives group 1.
        while (group + 1 < _headerPositions.size() && _headerPositions.get(group + 1) <= position) {
            group++;
        }
        return group;
    }

    private boolean isHeader(int position) {
        return _headerPositions.contains(position);
    }

    @Override
    public int getCount() {
        return _count;
    }

    @Override
    public Object getItem(int position) {
        // Position 5 with headers at 0 and 3 is in group 1, so its data index is 5 - 1 - 1 = 3,
        // the second item of the second group.
        return isHeader(position) ? getHeaderName(position) : _data.get(position - group(position) - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Headers are type 0 and data rows type 1, so the list never hands a header view to the
        // row adapter, or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can't be clicked or selected.
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isHeader(position)) {
            // Data rows are drawn by the inner adapter at their data-set index.
            return _rows.getView(position - group(position) - 1, convertView, parent);
        }
        // A recycled view here is always a header, because the view types keep the two kinds
        // apart.
        final TextView header = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
        header.setText(getHeaderName(position));
        return header;
    }
}
