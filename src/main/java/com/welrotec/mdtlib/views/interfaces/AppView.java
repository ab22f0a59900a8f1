package com.welrotec.mdtlib.views.interfaces;

import android.view.View;

/**
 * The view side of a controller: it gives the root view to show.
 */
public interface AppView {
    /**
     * The root view that the host puts on screen for its controller.
     */
    View view();
}
