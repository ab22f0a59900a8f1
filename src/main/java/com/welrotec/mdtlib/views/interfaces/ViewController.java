package com.welrotec.mdtlib.views.interfaces;

import java.io.Serializable;

/**
 * <p>
 *     The controller of one screen. It is a plain Serializable object: its host activity, view and
 *     work in progress are kept in transient fields and made again when it is activated.
 * </p>
 */
public interface ViewController extends ActivityHolder, Serializable {
    /**
     * A controller's transient parts are built again here, since they are not serialized with it.
     */
    void onActivate();

    void onDeactivate();

    /**
     * Reports whether onActivate has run without a later onDeactivate.
     */
    boolean isActive();

    AppView view();

    /**
     * Does nothing unless overridden, so only controllers that ask for permissions need it.
     */
    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
