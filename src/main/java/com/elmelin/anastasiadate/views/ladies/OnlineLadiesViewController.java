/*
 * Lists the ladies online by sending the online search configuration plus a sort criterion, so the
 * server does the ordering.
 */
package com.elmelin.anastasiadate.views.ladies;

import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.elmelin.anastasiadate.utils.SearchUtils;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.elmelin.anastasiadate.widget.list.sort.OnlineLadiesSort;

import java.util.ArrayList;
import java.util.List;

/**
 * The ladies online now; the server orders them by the chosen sort.
 */
public class OnlineLadiesViewController extends LadiesListViewController {
    @Override
    protected DataSort[] sorts() {
        return new DataSort[]{OnlineLadiesSort.BeautifulLadiesFirst, OnlineLadiesSort.LatestEntriesFirst,
                OnlineLadiesSort.AgeAscending, OnlineLadiesSort.AgeDescending};
    }

    @Override
    protected RequestExecutor request(int skip, ApiReceiver<LadyList> receiver) {
        // Copied first, so adding the sort leaves the list returned by SearchUtils untouched. The
        // sort is read on each request, so every page, later ones included, uses the sort current
        // at that time.
        final List<String> criteria = new ArrayList<>(SearchUtils.onlineLadiesSearchConfiguration());
        criteria.add(SearchUtils.sortCriterion(currentSort()));
        return ApiServer.instance().getSearchResults(criteria, null, skip, PAGE, receiver);
    }
}
