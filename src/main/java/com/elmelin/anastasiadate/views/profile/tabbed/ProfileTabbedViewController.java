/*
 * Keeps three tab controllers built on the parent profile controller and shows one at a time.
 * Selecting a tab deactivates the current one, activates the new one and puts its view into the
 * tabbed view. Focus requests are passed up to the parent.
 */
package com.elmelin.anastasiadate.views.profile.tabbed;

import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.views.profile.tabbed.details.ProfileDetailsViewController;
import com.elmelin.anastasiadate.views.profile.tabbed.interview.ProfileInterviewViewController;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.ProfilePhotosViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * The details, photos and interview tabs of a lady's profile; only the shown tab is active.
 */
public class ProfileTabbedViewController extends ADBasicViewController<ProfileTabbedView>
        implements ProfileTabbedViewControllerInterface {
    private final ProfileViewControllerInterface _parent;
    /**
     * Index 0 is details, 1 photos and 2 interview, the order selectTab's indices follow.
     */
    private final ViewController[] _tabs;
    /**
     * Kept across deactivation, so reactivating shows the last tab again; it starts at 0.
     */
    private int _selected;

    public ProfileTabbedViewController(ProfileViewControllerInterface parent) {
        _parent = parent;
        _tabs = new ViewController[]{new ProfileDetailsViewController(parent),
                new ProfilePhotosViewController(parent), new ProfileInterviewViewController(parent)};
    }

    @Override
    protected ProfileTabbedView spawnView() {
        return new ProfileTabbedView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        selectTab(_selected);
    }

    @Override
    public void onDeactivate() {
        // The shown tab is deactivated only if it is still active.
        if (_tabs[_selected].isActive()) {
            _tabs[_selected].onDeactivate();
        }
        super.onDeactivate();
    }

    @Override
    public void selectTab(int index) {
        // Selecting the shown tab again deactivates and then reactivates it; the index must be 0
        // to 2.
        if (_tabs[_selected].isActive()) {
            _tabs[_selected].onDeactivate();
        }
        _selected = index;
        final ViewController tab = _tabs[index];
        tab.setActivity(activity());
        tab.onActivate();
        view().setDataView(tab.view().view());
        view().setActiveTab(index);
    }

    @Override
    public void changeFocus() {
        _parent.changeFocus();
    }

    @Override
    public void focusBottom() {
        _parent.focusBottom();
    }
}
