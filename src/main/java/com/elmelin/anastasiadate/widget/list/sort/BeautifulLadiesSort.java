/*
 * A sort order with a single constant that maps itself to a fixed string key, a localized title
 * and a setting name, and parses that key back. key and fromString must use the same literal, or
 * the round trip ends in an Error.
 */
package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;
import android.text.TextUtils;

import com.elmelin.anastasiadate.R;

public enum BeautifulLadiesSort implements DataSort {
    BeautifulLadiesFirst;

    @Override
    public String key() {
        switch (this) {
            case BeautifulLadiesFirst:
                return "contacts-with-beautiful-ladies-first";
            default:
                throw new Error("unknown type");
        }
    }

    @Override
    public DataSort fromString(final String sortOrdering) {

        if (TextUtils.isEmpty(sortOrdering)) {
            throw new Error("string can't be empty");
        }

        if (sortOrdering.equals("contacts-with-beautiful-ladies-first")) {
            return BeautifulLadiesSort.BeautifulLadiesFirst;
        }

        throw new Error("unknown type");
    }

    @Override
    public String title(Context context) {
        switch (this) {
            case BeautifulLadiesFirst:
                return context.getString(R.string.sort_order_contacts_with_beautiful_ladies_first);
            default:
                throw new Error("unknown type");
        }
    }

    @Override
    public String preferencesSortKey() {
        return "beautiful_sort.by";
    }
}
