/*
 * Four sort orders for sent letters, mapped to the numeric string keys "0", "1", "3" and "7", to
 * localized titles and to a setting name. Keys and titles match DeletedLettersSort constant for
 * constant, but fromString returns SentLettersSort values and the setting name differs, so the two
 * enums report different setting names.
 */
package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;
import android.text.TextUtils;

import com.elmelin.anastasiadate.R;

public enum SentLettersSort implements DataSort {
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

        if (this == SentLettersSort.LadysName) {
            return "3";
        }

        if (this == SentLettersSort.LadysAge) {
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
            return SentLettersSort.LadysName;
        }

        if (sortOrdering.equals("7")) {
            return SentLettersSort.LadysAge;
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
        return "sent_letters_sort.by";
    }
}
