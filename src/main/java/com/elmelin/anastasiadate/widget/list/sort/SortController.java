package com.elmelin.anastasiadate.widget.list.sort;

/**
 * Holds a list's current ordering.
 */
public interface SortController {
    /**
     * The ordering used until updateSort() sets another.
     */
    DataSort defaultSort();

    void updateSort(DataSort sort);

    DataSort currentSort();
}
