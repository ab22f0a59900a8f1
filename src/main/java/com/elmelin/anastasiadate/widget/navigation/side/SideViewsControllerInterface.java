/*
 * Opens or closes the left and right side panels, with each call toggling the current state.
 */
package com.elmelin.anastasiadate.widget.navigation.side;

public interface SideViewsControllerInterface {
    void toggleLeftView();

    void toggleRightView();
}
