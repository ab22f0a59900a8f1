package com.elmelin.anastasiadate.views.profile.tabbed;

import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * The tab strip of the profile screen; focus calls go to the parent profile screen.
 */
public interface ProfileTabbedViewControllerInterface extends ViewController {
    /**
     * Moves the profile screen between its header and the tabs.
     */
    void changeFocus();

    /**
     * Scrolls the profile screen to the tabs.
     */
    void focusBottom();

    /**
     * 0 details, 1 photos, 2 interview.
     */
    void selectTab(int index);
}
