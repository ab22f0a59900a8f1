// Stand-in for Crashlytics, a crash-reporting service that can't be had here: non-fatal errors go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        // Only logs; real Crashlytics records it as a non-fatal report.
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
