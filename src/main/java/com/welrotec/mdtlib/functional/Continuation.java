package com.welrotec.mdtlib.functional;

/**
 * A callback with a value path and an error path; a CancellationException means the user cancelled.
 */
public interface Continuation<T> extends Receiver<T> {
    /**
     * Takes the failure instead of a value; check for CancellationException before treating it as
     * an error.
     */
    void catchException(Throwable exception);
}
