package com.welrotec.mdtlib.views.traits;

public interface BackHandler {
    enum BackResult {
        /**
         * The press is consumed, and the host does nothing more with it.
         */
        FullyHandled,
        /** Not consumed: the host handles the press itself. */
        ContinueHandling
    }

    BackResult handleBack();
}
