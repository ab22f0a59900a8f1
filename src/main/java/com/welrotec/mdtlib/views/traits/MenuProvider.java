package com.welrotec.mdtlib.views.traits;

import android.view.Menu;

/**
 * A controller that fills its host activity's options menu.
 */
public interface MenuProvider {
    /**
     * The return value works as in Activity.onCreateOptionsMenu: true shows the menu.
     */
    boolean onCreateOptionsMenu(Menu menu);
}
