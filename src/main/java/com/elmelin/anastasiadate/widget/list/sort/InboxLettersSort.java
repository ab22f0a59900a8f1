/*
 * Five sort orders for inbox letters, each mapped to a numeric string key, a localized title and a
 * setting name. The keys are "0", "1", "2", "4" and "8"; DateNewest is "1" here but "0" in the
 * deleted and sent letter enums, so a key only has meaning together with this enum.
 */
package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;
import android.text.TextUtils;

import com.elmelin.anastasiadate.R;

public enum InboxLettersSort implements DataSort {
    NewRepliesFirst,
    DateNewest,
    DateOldest,
    LadysName,
    LadysAge;

    @Override
    public String key() {

        if (this == NewRepliesFirst) {
            return "0";
        }

        if (this == DateNewest) {
            return "1";
        }

        if (this == DateOldest) {
            return "2";
        }

        if (this == LadysName) {
            return "4";
        }

        if (this == LadysAge) {
            return "8";
        }

        throw new Error("unknown type");
    }

    @Override
    public DataSort fromString(final String sortOrdering) {

        if (TextUtils.isEmpty(sortOrdering)) {
            throw new Error("string can't be empty");
        }

        // inbox letter item ordering
        if (sortOrdering.equals("0")) {
            return NewRepliesFirst;
        }

        if (sortOrdering.equals("1")) {
            return DateNewest;
        }

        if (sortOrdering.equals("2")) {
            return DateOldest;
        }

        if (sortOrdering.equals("4")) {
            return LadysName;
        }

        if (sortOrdering.equals("8")) {
            return LadysAge;
        }

        throw new Error("unknown type");
    }

    @Override
    public String title(Context context) {

        if (this == NewRepliesFirst) {
            return context.getString(R.string.sort_order_new_replies_first);
        }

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
        return "inbox_letters_sort.by";
    }

}
