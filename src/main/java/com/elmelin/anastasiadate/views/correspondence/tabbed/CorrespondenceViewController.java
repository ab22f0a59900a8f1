/*
 * Switches between three LettersTabController instances, one per folder. Only the selected tab is
 * kept active, and its view sits in the data area. Delete requests go to the selected tab, and the
 * unread count is refreshed on each activation.
 */
package com.elmelin.anastasiadate.views.correspondence.tabbed;

import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;

/**
 * The member's mail: inbox, sent and deleted letters, one tab at a time. The tab shown is loaded
 * again each time the screen comes back (e.g. from a letter).
 */
public class CorrespondenceViewController
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, CorrespondenceView>
        implements CorrespondenceViewControllerInterface {
    /**
     * The order must match the view's TITLES, since both use the same tab indexes.
     */
    private final LettersTabController[] _tabs = {
            new LettersTabController(this, LettersStorage.Folder.Inbox),
            new LettersTabController(this, LettersStorage.Folder.Sent),
            new LettersTabController(this, LettersStorage.Folder.Deleted)};
    /**
     * Starts at 0, so the inbox shows first.
     */
    private int _selectedTab;

    @Override
    protected CorrespondenceView spawnView() {
        return new CorrespondenceView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        activateTab();
        CorrespondenceManager.instance().updateUnreadMailsCount();
    }

    @Override
    public void onDeactivate() {
        // Only the selected tab is ever active, so only that tab is deactivated.
        _tabs[_selectedTab].onDeactivate();
        super.onDeactivate();
    }

    @Override
    public void selectTab(int index) {
        // Choosing the tab already shown does nothing, so it is not reloaded.
        if (index != _selectedTab) {
            _tabs[_selectedTab].onDeactivate();
            _selectedTab = index;
            activateTab();
        }
    }

    @Override
    public void onDeleteClick() {
        _tabs[_selectedTab].deleteChecked();
    }

    @Override
    public void hideDeletionMenu() {
        view().showDeletionMenu(false);
    }

    @Override
    public void showDeletionMenu() {
        view().showDeletionMenu(true);
    }

    private void activateTab() {
        final LettersTabController tab = _tabs[_selectedTab];
        // The activity is set before onActivate because the tab builds its view from activity() on
        // its first activation.
        tab.setActivity(activity());
        tab.onActivate();
        view().setDataView(tab.view().view());
        view().setActiveTab(_selectedTab);
    }
}
