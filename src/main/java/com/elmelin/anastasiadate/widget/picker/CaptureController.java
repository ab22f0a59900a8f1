package com.elmelin.anastasiadate.widget.picker;

import java.io.File;

/**
 * Starts the system's image picker or camera; the result comes back to the activity.
 */
public interface CaptureController {
    void pickFromGallery();

    /**
     * The camera writes the shot into the given file.
     */
    void captureToFile(File file);
}
