/*
 * Keeps every lady loaded so far, with the server's total, and asks a subclass for the offered
 * sorts and the request for each page. Refreshing fetches from skip 0 and replaces the held data,
 * while loading more fetches from the current count and appends. Either way the list receives the
 * ladies reordered by LadiesGrouping for the current sort. Selection and scroll offset are saved
 * on deactivation and handed back to the list.
 */
package com.elmelin.anastasiadate.views.ladies;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingListControllerInterface;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.welrotec.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of ladies loaded page by page from the server, in the order the chosen sort gives.
 */
public abstract class LadiesListViewController
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, LadiesListView>
        implements UpdatedPullingListControllerInterface, LadyItem.ContactToggle {
    static final int PAGE = 20;

    private final ArrayList<Member> _ladies = new ArrayList<>();
    private int _total;
    private DataSort _sort;
    private int _selected;
    private int _offset;
    /**
     * The view the list was last initialised for; it is transient, so after restored state it is
     * null and the list is initialised again.
     */
    private transient LadiesListView _initialized;

    /**
     * The sorts offered, the default first.
     */
    protected abstract DataSort[] sorts();

    protected abstract RequestExecutor request(int skip, ApiReceiver<LadyList> receiver);

    @Override
    protected LadiesListView spawnView() {
        return new LadiesListView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Only a new view instance needs init, which is told whether any data is held; held data
        // is put back, grouped by the current sort, instead of being requested again.
        if (_initialized != view()) {
            _initialized = view();
            view().list().init(this, _ladies.isEmpty(), sorts());
            if (!_ladies.isEmpty()) {
                view().list().restoreData(this, shown());
            }
        }
        // A pending retryable request is performed again on activation.
        if (hasOperationToRetry()) {
            performRetryOperation();
        }
    }

    @Override
    public void onDeactivate() {
        // Saved here and handed back to the list through selected() and offset().
        _selected = view().list().getSelection();
        _offset = view().list().getOffset();
        super.onDeactivate();
    }

    @Override
    public DataSort defaultSort() {
        return sorts()[0];
    }

    @Override
    public void updateSort(DataSort sort) {
        _sort = sort;
    }

    @Override
    public DataSort currentSort() {
        // With no sort chosen yet, the first of sorts() is used.
        return _sort == null ? defaultSort() : _sort;
    }

    @Override
    public void refresh() {
        load(0);
    }

    @Override
    public void nextData() {
        load(_ladies.size());
    }

    /**
     * For example, with a total of 45, two pages hold 40, so there is more; after the third page
     * 45 are held and there is none.
     */
    @Override
    public boolean hasMoreData() {
        return _ladies.size() < _total;
    }

    @Override
    public int selected() {
        return _selected;
    }

    @Override
    public int offset() {
        return _offset;
    }

    @Override
    public void onSelected(Object item) {
        NavigationUtils.goToProfile(activity(), ((Member) item).id());
    }

    private List<Member> shown() {
        return LadiesGrouping.order(activity(), currentSort(), _ladies);
    }

    /**
     * A skip of 0 replaces the held ladies and any other skip appends to them; nextData passes the
     * current count, so after one page of 20 the next request skips 20.
     */
    private void load(final int skip) {
        performRetryable(new RetryableOperation() {
            @Override
            public Operation perform() {
                return request(skip, new ApiReceiver<LadyList>() {
                    @Override
                    public void receive(int code, LadyList data, ErrorList errors) {
                        if (!handleError(code, errors)) {
                            if (skip == 0) {
                                _ladies.clear();
                            }
                            _ladies.addAll(data.ladies());
                            _total = data.total();
                        }
                        // Runs whether or not handleError reported a failure, so the list still
                        // gets whatever is held and a load-more still completes.
                        if (skip == 0) {
                            view().list().refresh(shown());
                            view().showEmpty(_ladies.isEmpty());
                        } else {
                            view().list().setData(shown());
                            view().list().onLoadMoreComplete().run();
                        }
                    }
                }).inForeGround();
            }
        });
    }

    /**
     * A starred lady is removed from the contacts and any other is added. The request ends if the
     * controller deactivates, and contactToggled runs only when handleError reports no failure.
     */
    @Override
    public void onContactToggle(final Member lady) {
        final ApiReceiver<EmptyResponse> receiver = new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                if (!handleError(code, errors)) {
                    contactToggled(lady);
                }
            }
        };
        terminateOnDeactivate((lady.starred() ? ApiServer.instance().removeContact(lady.id(), receiver)
                : ApiServer.instance().addContact(lady.id(), receiver)).inForeGround());
    }

    /**
     * Flips the star locally and redraws the rows without asking the server again;
     * ContactsViewController overrides this to refresh instead.
     */
    protected void contactToggled(Member lady) {
        lady.setStarred(!lady.starred());
        view().list().reloadData();
    }
}
