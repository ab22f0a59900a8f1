package com.elmelin.anastasiadate.utils;

import android.app.Activity;

import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.views.profile.ProfileViewController;

/**
 * Opens the app's screens; each screen's launchers are added with the screen.
 */
public final class NavigationUtils {
    private NavigationUtils() {
    }

    public static void goToProfile(Activity activity, MemberProfile profile) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new ProfileViewController(profile), activity);
    }

    public static void goToProfile(Activity activity, long ladyId) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new ProfileViewController(ladyId), activity);
    }
}
