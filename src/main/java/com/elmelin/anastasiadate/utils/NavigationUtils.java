package com.elmelin.anastasiadate.utils;

import android.app.Activity;

import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.views.client.profile.ClientProfileViewController;

/**
 * Opens the app's screens; each screen's launchers are added with the screen.
 */
public final class NavigationUtils {
    private NavigationUtils() {
    }

    /**
     * The client's own profile in a screen of its own, with no main screen behind it.
     */
    public static void goToClientProfile(Activity activity) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new ClientProfileViewController(null), activity);
    }
}
