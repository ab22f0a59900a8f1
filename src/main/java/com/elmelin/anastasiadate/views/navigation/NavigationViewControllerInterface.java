/*
 * Marks the controller that the launch splash view talks to; it adds nothing of its own.
 */
package com.elmelin.anastasiadate.views.navigation;

import com.welrotec.mdtlib.views.interfaces.ViewController;

public interface NavigationViewControllerInterface extends ViewController {
}
