package com.welrotec.mdtlib.views;

import java.io.Serializable;

/**
 * A snapshot of a view's state, replayed onto the view made after a restore.
 */
public interface RestoreStateClosure<V> extends Serializable {
    /**
     * Serializable, so the values it captures must be serializable too.
     */
    void recall(V view);
}
