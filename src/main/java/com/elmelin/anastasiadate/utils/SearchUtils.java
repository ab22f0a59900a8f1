package com.elmelin.anastasiadate.utils;

import com.elmelin.anastasiadate.widget.list.sort.DataSort;

import java.util.Collections;
import java.util.List;

/**
 * Search criteria the app uses; each criterion is "name=value".
 */
public final class SearchUtils {
    private SearchUtils() {
    }

    public static List<String> onlineLadiesSearchConfiguration() {
        // A one-element immutable list; callers cannot add criteria to it.
        return Collections.singletonList("availability=online");
    }

    /**
     * The criterion that asks the server for the sort's order.
     */
    public static String sortCriterion(DataSort sort) {
        // The key goes into the criterion as is, without any encoding.
        return "sort=" + sort.key();
    }
}
