package com.elmelin.anastasiadate.views.ladies;

import android.content.Context;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.widget.list.sort.BeautifulLadiesSort;
import com.elmelin.anastasiadate.widget.list.sort.ContactListLadiesSort;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * How a sort groups the ladies the server sends: BeautifulLadiesFirst puts the member's contacts
 * first, OnlineFirst the ladies online; any other sort keeps one group. Within a group the
 * server's order stays.
 */
public final class LadiesGrouping {
    private LadiesGrouping() {
    }

    /**
     * Group titles to their ladies, in order; empty groups are left out.
     */
    public static LinkedHashMap<String, List<Member>> group(Context context, DataSort sort, List<Member> ladies) {
        final LinkedHashMap<String, List<Member>> groups = new LinkedHashMap<>();
        final boolean byContacts = sort == BeautifulLadiesSort.BeautifulLadiesFirst;
        if (!byContacts && sort != ContactListLadiesSort.OnlineFirst) {
            if (!ladies.isEmpty()) {
                // A copy, so later changes to the caller's list don't reach the group.
                groups.put(sort.title(context), new ArrayList<>(ladies));
            }
            return groups;
        }
        final List<Member> first = new ArrayList<>();
        final List<Member> rest = new ArrayList<>();
        for (Member lady : ladies) {
            ((byContacts ? lady.starred() : lady.availability() == 1) ? first : rest).add(lady);
        }
        put(groups, context.getString(byContacts ? R.string.ladies_group_contacts : R.string.online), first);
        put(groups, context.getString(byContacts ? R.string.ladies_group_others : R.string.ladies_group_offline), rest);
        return groups;
    }

    /**
     * The groups one after another.
     */
    public static List<Member> order(Context context, DataSort sort, List<Member> ladies) {
        final List<Member> ordered = new ArrayList<>();
        // The groups are read in insertion order. For example, under OnlineFirst, online A,
        // offline B and online C give A, C, B.
        for (List<Member> group : group(context, sort, ladies).values()) {
            ordered.addAll(group);
        }
        return ordered;
    }

    /**
     * Empty groups are left out, so no title shows without ladies.
     */
    private static void put(LinkedHashMap<String, List<Member>> groups, String title, List<Member> ladies) {
        if (!ladies.isEmpty()) {
            groups.put(title, ladies);
        }
    }
}
