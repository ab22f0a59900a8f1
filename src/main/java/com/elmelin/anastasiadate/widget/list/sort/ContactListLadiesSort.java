/*
 * Five sort orders for the contact list, each converted to and from a string key and to a
 * localized title. key and fromString form a pair: each constant's key must parse back to the same
 * constant, so a changed key must change in both places. The key for OnlineFirst is "status" and
 * is not derived from the constant name.
 */
package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;
import android.text.TextUtils;

import com.elmelin.anastasiadate.R;

public enum ContactListLadiesSort implements DataSort {
    LastActivity,
    OnlineFirst,
    LastChat,
    LastLetter,
    LastAdded;

    @Override
    public String key() {
        if (this == LastActivity) {
            return "last-activity";
        }

        if (this == OnlineFirst) {
            return "status";
        }

        if (this == LastChat) {
            return "last-chat";
        }

        if (this == LastLetter) {
            return "last-letter";
        }

        if (this == LastAdded) {
            return "last-added";
        }

        throw new Error("unknown type");
    }

    @Override
    public DataSort fromString(final String sortOrdering) {

        if (TextUtils.isEmpty(sortOrdering)) {
            throw new Error("string can't be empty");
        }

        if (sortOrdering.equals("last-activity")) {
            return LastActivity;
        }

        if (sortOrdering.equals("status")) {
            return OnlineFirst;
        }

        if (sortOrdering.equals("last-chat")) {
            return LastChat;
        }

        if (sortOrdering.equals("last-letter")) {
            return LastLetter;
        }

        if (sortOrdering.equals("last-added")) {
            return LastAdded;
        }

        throw new Error("unknown type");
    }

    @Override
    public String title(Context context) {
        if (this == LastActivity) {
            return context.getString(R.string.sort_order_last_activity);
        }

        if (this == OnlineFirst) {
            return context.getString(R.string.sort_order_online_first);
        }

        if (this == LastChat) {
            return context.getString(R.string.sort_order_last_chat);
        }

        if (this == LastLetter) {
            return context.getString(R.string.sort_order_last_letter);
        }

        if (this == LastAdded) {
            return context.getString(R.string.sort_order_last_added);
        }

        throw new Error("unknown type");
    }

    @Override
    public String preferencesSortKey() {
        return "contact_list_ladies_sort.by";
    }
}
