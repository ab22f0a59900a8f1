/*
 * Supplies the age-from and age-to criteria to the form. A search becomes a request for the first
 * RESULTS ladies, sorted with the member's contacts first, and success opens a new activity
 * showing them. The request runs as a retryable operation, and one that is pending when the
 * controller activates is performed again.
 */
package com.elmelin.anastasiadate.views.ladies;

import android.text.TextUtils;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.properties.SingleChoiceCriterionDescription;
import com.elmelin.anastasiadate.utils.SearchUtils;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.list.sort.BeautifulLadiesSort;
import com.welrotec.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search settings: age from and to and a name; searching opens the first page of results.
 */
public class SearchSettingsViewController
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, SearchSettingsView> {
    /**
     * Only this many results are fetched, from skip 0; the results screen gets no further pages.
     */
    static final int RESULTS = 100;
    /**
     * Matched by index to _criteria: the first key goes with age from and the second with age to.
     */
    private static final String[] KEYS = {"age-from", "age-to"};

    private SingleChoiceCriterionDescription[] _criteria;

    /**
     * Built once and kept, so selections made in the dialogs outlast a rebuilt view. Both criteria
     * share one list of ages 18 to 70 inclusive, 53 choices, and both use the search_any text.
     */
    List<SingleChoiceCriterionDescription> criteria() {
        if (_criteria == null) {
            final List<SerializablePair<String, String>> ages = new ArrayList<>();
            for (int age = 18; age <= 70; age++) {
                ages.add(new SerializablePair<>(String.valueOf(age), String.valueOf(age)));
            }
            final String any = activity().getString(R.string.search_any);
            _criteria = new SingleChoiceCriterionDescription[]{
                    new SingleChoiceCriterionDescription(activity().getString(R.string.search_age_from), any, ages, null),
                    new SingleChoiceCriterionDescription(activity().getString(R.string.search_age_to), any, ages, null)};
        }
        return Arrays.asList(_criteria);
    }

    @Override
    protected SearchSettingsView spawnView() {
        return new SearchSettingsView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        if (hasOperationToRetry()) {
            performRetryOperation();
        }
    }

    void onSearch(String name) {
        final ArrayList<String> criteria = new ArrayList<>();
        // Relies on _criteria being built already, which the view's constructor does by calling
        // criteria(). Each parameter becomes key=value, so a pair of age-from and 25 gives
        // age-from=25.
        for (int i = 0; i < KEYS.length; i++) {
            for (SerializablePair<String, String> parameter : _criteria[i].requestParameters(KEYS[i])) {
                criteria.add(parameter.first() + "=" + parameter.second());
            }
        }
        criteria.add(SearchUtils.sortCriterion(BeautifulLadiesSort.BeautifulLadiesFirst));
        // A blank name is sent as null.
        final String ladyName = TextUtils.isEmpty(name) ? null : name;
        performRetryable(new RetryableOperation() {
            @Override
            public Operation perform() {
                return ApiServer.instance().getSearchResults(criteria, ladyName, 0, RESULTS, new ApiReceiver<LadyList>() {
                    @Override
                    public void receive(int code, LadyList data, ErrorList errors) {
                        if (!handleError(code, errors)) {
                            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                                    new SearchResultsViewController(data.ladies()), activity());
                        }
                    }
                }).inForeGround();
            }
        });
    }
}
