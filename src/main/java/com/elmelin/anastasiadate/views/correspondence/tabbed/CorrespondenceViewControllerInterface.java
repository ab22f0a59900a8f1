package com.elmelin.anastasiadate.views.correspondence.tabbed;

import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * The tabs report their request errors through this controller.
 */
public interface CorrespondenceViewControllerInterface extends ViewController, ErrorHandler {
    /**
     * Hide or show the button that deletes the checked letters.
     */
    void hideDeletionMenu();

    void showDeletionMenu();

    /**
     * 0 inbox, 1 sent, 2 deleted.
     */
    void selectTab(int index);

    /**
     * Deletes the letters checked in the current tab.
     */
    void onDeleteClick();
}
