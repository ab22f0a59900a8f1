package com.welrotec.mdtlib.lists.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows behind a list's adapter; the caller tells the adapter of changes itself.
 */
public class ListDataSet<T> {
    /**
     * Holds a copy: later changes to the caller's list do not show here.
     */
    private final List<T> _data = new ArrayList<>();

    public ListDataSet(List<T> data) {
        setData(data);
    }

    /**
     * Null empties the set.
     */
    public void setData(List<T> data) {
        _data.clear();
        if (data != null) {
            _data.addAll(data);
        }
    }

    /**
     * A null list throws, unlike in setData.
     */
    public void appendData(List<T> data) {
        _data.addAll(data);
    }

    public T get(int position) {
        return _data.get(position);
    }

    public int size() {
        return _data.size();
    }
}
