/*
 * Static helpers that write debug log lines under one tag when a controller is created, activated
 * or deactivated.
 */
package com.elmelin.anastasiadate.utils;

import android.util.Log;

/**
 * Logs when screen controllers are made, activated and deactivated.
 */
public final class ControllerLifecycleLogger {
    private static final String TAG = "ControllerLifecycle";

    private ControllerLifecycleLogger() {
    }

    public static String getClassInfo(Object object) {
        // The simple class name plus the identity hash in hex, for example
        // "HomeController@1b6d3586", which tells instances of one class apart even when hashCode
        // is overridden.
        return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    public static void logCreating(String classInfo) {
        Log.d(TAG, "creating " + classInfo);
    }

    public static void logActivating(String classInfo) {
        Log.d(TAG, "activating " + classInfo);
    }

    public static void logDeactivating(String classInfo) {
        Log.d(TAG, "deactivating " + classInfo);
    }
}
