/*
 * Receives an activity result; ViewControllerLifecycle calls it only after activation.
 */
package com.welrotec.mdtlib.views.traits;

import android.content.Intent;

public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
