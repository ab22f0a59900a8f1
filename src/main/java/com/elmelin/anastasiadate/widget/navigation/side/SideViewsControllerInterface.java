package com.elmelin.anastasiadate.widget.navigation.side;

/**
 * The side menu's side of the main screen's controller. Smallest form (W15 writes its members):
 * RootViewControllerInterface extends it.
 */
public interface SideViewsControllerInterface {
}
