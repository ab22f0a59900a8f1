/*
 * Gets and sets the activity that an object is attached to.
 */
package com.welrotec.mdtlib.views.interfaces;

import android.app.Activity;

public interface ActivityHolder {
    Activity activity();

    void setActivity(Activity activity);
}
