package com.elmelin.anastasiadate.widget.picker;

import java.io.File;

/**
 * Gives the file a camera shot is written to.
 */
public interface CameraImageHolder {
    /**
     * Asked for each time the camera is chosen.
     */
    File fileToSave();
}
