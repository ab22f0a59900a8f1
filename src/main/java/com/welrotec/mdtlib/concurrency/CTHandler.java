package com.welrotec.mdtlib.concurrency;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs jobs on the main thread's loop, after the current message is handled.
 */
public final class CTHandler {
    private static Handler _handler;

    private CTHandler() {
    }

    public static void post(Runnable job) {
        handler().post(job);
    }

    /**
     * Created lazily under the class lock and bound to the main looper, so post works from any
     * thread.
     */
    private static synchronized Handler handler() {
        if (_handler == null) {
            _handler = new Handler(Looper.getMainLooper());
        }
        return _handler;
    }
}
