package com.welrotec.mdtlib.service;

import android.os.IBinder;

/**
 * Gets the service out of the binder that binding it gave.
 */
public interface ServiceBindProvider<S> {
    /**
     * Called with the binder from each connection; the result becomes the accessor's service.
     */
    S fromBinder(IBinder binder);
}
