package com.elmelin.anastasiadate.widget.list;

import com.elmelin.anastasiadate.widget.list.sort.SortController;

/**
 * Feeds an UpdatedPullingList: refresh() reloads from the start, nextData() asks for the next page,
 * selected() and offset() give the scroll position to restore.
 */
public interface UpdatedPullingListControllerInterface extends SortController {
    void refresh();

    /**
     * Told of the item the user picked from the list.
     */
    void onSelected(Object item);

    boolean hasMoreData();

    void nextData();

    int selected();

    int offset();
}
