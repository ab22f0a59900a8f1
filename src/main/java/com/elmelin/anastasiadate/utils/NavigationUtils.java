package com.elmelin.anastasiadate.utils;

/**
 * Opens the app's screens; each screen's launchers are added with the screen.
 */
public final class NavigationUtils {
    private NavigationUtils() {
    }
}
