/*
 * Four sort orders for deleted letters, each mapped to a numeric string key, a localized title and
 * one setting name shared by all constants. The keys are "0", "1", "3" and "7", and the same
 * constant names in InboxLettersSort use different keys, so a key string from one enum must not be
 * parsed by the other.
 */
package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;
import android.text.TextUtils;

import com.elmelin.anastasiadate.R;

public enum DeletedLettersSort implements DataSort {
    DateNewest,
    DateOldest,
    LadysName,
    LadysAge;

    @Override
    public String key() {
        if (this == DateNewest) {
            return "0";
        }

        if (this == DateOldest) {
            return "1";
        }

        if (this == DeletedLettersSort.LadysName) {
            return "3";
        }

        if (this == DeletedLettersSort.LadysAge) {
            return "7";
        }

        throw new Error("unknown type");
    }

    @Override
    public DataSort fromString(final String sortOrdering) {

        if (TextUtils.isEmpty(sortOrdering)) {
            throw new Error("string can't be empty");
        }

        if (sortOrdering.equals("0")) {
            return DateNewest;
        }

        if (sortOrdering.equals("1")) {
            return DateOldest;
        }

        if (sortOrdering.equals("3")) {
            return LadysName;
        }

        if (sortOrdering.equals("7")) {
            return LadysAge;
        }

        throw new Error("unknown type");
    }

    @Override
    public String title(Context context) {
        if (this == DateNewest) {
            return context.getString(R.string.sort_order_date_newest);
        }

        if (this == DateOldest) {
            return context.getString(R.string.sort_order_date_oldest);
        }

        if (this == LadysName) {
            return context.getString(R.string.sort_order_ladys_name);
        }

        if (this == LadysAge) {
            return context.getString(R.string.sort_order_ladys_age);
        }

        throw new Error("unknown type");
    }

    @Override
    public String preferencesSortKey() {
        return "deleted_letters_sort.by";
    }

}
