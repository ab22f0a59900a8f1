package com.elmelin.anastasiadate.utils;

import android.app.Activity;

import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.functional.Action;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;

/**
 * Opens the app's screens; each screen's launchers are added with the screen.
 */
public final class NavigationUtils {
    /** The purchase screen answers RESULT_OK once the account was credited. */
    public static final int PURCHASE_REQUEST = 15;

    private NavigationUtils() {
    }

    public static void goToPurchaseScreen(Activity activity, int messageResId) {
        goToPurchaseScreen(activity, null, messageResId);
    }

    /**
     * The action runs once the bought credits are on the account, in place of closing the screen.
     */
    public static void goToPurchaseScreen(Activity activity, Action afterAccountCredited, int messageResId) {
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateActivity.class,
                new PurchaseViewController(activity.getString(messageResId), afterAccountCredited), PURCHASE_REQUEST,
                activity);
    }

    /**
     * Without an activity there is nothing to open the screen from.
     */
    public static void goToPurchaseScreen(Activity activity, String message) {
        if (activity != null) {
            AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateActivity.class,
                    new PurchaseViewController(message, null), PURCHASE_REQUEST, activity);
        }
    }
}
