/*
 * Holds the ladies a search returned and opens a lady's profile when she is chosen.
 */
package com.elmelin.anastasiadate.views.ladies;

import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Found ladies, the member's contacts first.
 */
public class SearchResultsViewController extends ADBasicViewController<SearchResultsView> {
    private final ArrayList<Member> _results;

    public SearchResultsViewController(List<Member> results) {
        // Copied, so later changes to the caller's list do not reach the view.
        _results = new ArrayList<>(results);
    }

    /**
     * Read by SearchResultsView when it is built.
     */
    List<Member> results() {
        return _results;
    }

    @Override
    protected SearchResultsView spawnView() {
        return new SearchResultsView(this);
    }

    void onSelected(Member lady) {
        NavigationUtils.goToProfile(activity(), lady.id());
    }
}
