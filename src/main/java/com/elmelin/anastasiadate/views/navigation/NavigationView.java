package com.elmelin.anastasiadate.views.navigation;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.welrotec.mdtlib.views.BasicView;

/**
 * The splash shown while the launch decides where to go.
 */
public class NavigationView extends BasicView<NavigationViewControllerInterface> {
    public NavigationView(NavigationViewControllerInterface controller) {
        // Layout only: no clicks are wired, and the controller declares no actions.
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_splash));
    }
}
