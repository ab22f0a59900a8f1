/*
 * Adapters built here recycle rows through the view tag: each inflated row view carries its
 * ListItem, so a recycled convertView rebinds that same item to new data and only fresh rows come
 * from the factory.
 */
package com.welrotec.mdtlib.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.lists.dataset.ListDataSet;

/**
 * Builds adapters whose rows are list items made by a factory.
 */
public final class ListSettings {
    private ListSettings() {
    }

    public static BaseAdapter create(ListDataSet dataSet, Factory factory) {
        return create(dataSet, factory, null);
    }

    /**
     * @param onItemCreated told of each new row item, e.g. to configure it; may be null.
     */
    public static BaseAdapter create(final ListDataSet dataSet, final Factory factory, final Receiver<ListItem> onItemCreated) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return dataSet.size();
            }

            @Override
            public Object getItem(int position) {
                return dataSet.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so an id follows the row's place, not its data.
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                // A convertView without a ListItem tag gets a new item, whose bind inflates a view
                // of its own rather than reusing convertView.
                ListItem item = convertView == null ? null : (ListItem) convertView.getTag();
                if (item == null) {
                    item = (ListItem) factory.create();
                    if (onItemCreated != null) {
                        onItemCreated.receive(item);
                    }
                }
                return item.bind(parent, dataSet.get(position));
            }
        };
    }
}
