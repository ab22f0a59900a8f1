package com.welrotec.mdtlib.views.interfaces;

/**
 * A view whose state is kept with its controller and given to the view made after a restore.
 */
public interface StatefulView<S> {
    /**
     * Returns what recallState on the next view needs to show the same state.
     */
    S dumpState();

    void recallState(S state);
}
