/*
 * Four sort orders for the online ladies list, each mapped to a string key, a localized title and
 * a setting name. Parsing accepts one more string than key produces: "default" is read as
 * BeautifulLadiesFirst, whose own key is "beautiful-ladies-first". So parsing "default" and then
 * calling key yields "beautiful-ladies-first", not "default".
 */
package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;
import android.text.TextUtils;

import com.elmelin.anastasiadate.R;

public enum OnlineLadiesSort implements DataSort {
    LatestEntriesFirst,
    AgeDescending,
    AgeAscending,
    BeautifulLadiesFirst;

    @Override
    public String key() {
        if (this == LatestEntriesFirst) {
            return "latest-entries-first";
        }

        if (this == AgeDescending) {
            return "age-desc";
        }

        if (this == AgeAscending) {
            return "age-asc";
        }

        if (this == BeautifulLadiesFirst) {
            return "beautiful-ladies-first";
        }

        throw new Error("unknown type");
    }

    @Override
    public DataSort fromString(final String sortOrdering) {

        if (TextUtils.isEmpty(sortOrdering)) {
            throw new Error("string can't be empty");
        }

        if (sortOrdering.equals("latest-entries-first")) {
            return LatestEntriesFirst;
        }

        if (sortOrdering.equals("age-desc")) {
            return AgeDescending;
        }

        if (sortOrdering.equals("age-asc")) {
            return OnlineLadiesSort.AgeAscending;
        }

        if (sortOrdering.equals("beautiful-ladies-first") || sortOrdering.equals("default")) {
            return BeautifulLadiesFirst;
        }

        throw new Error("unknown type");
    }

    @Override
    public String title(Context context) {

        if (this == LatestEntriesFirst) {
            return context.getString(R.string.sort_order_latest);
        }

        if (this == AgeDescending) {
            return context.getString(R.string.sort_order_age_desc);
        }

        if (this == AgeAscending) {
            return context.getString(R.string.sort_order_age_asc);
        }

        if (this == BeautifulLadiesFirst) {
            return context.getString(R.string.sort_order_default);
        }

        throw new Error("unknown type");
    }

    @Override
    public String preferencesSortKey() {
        return "online_ladies_sort.by";
    }
}
