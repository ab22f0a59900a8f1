package com.elmelin.anastasiadate.functional.features;

/**
 * Whether lady pictures come as the updated thumbnails: off, so photos are used.
 */
public class ThumbnailsUpdatedLogic {
    /**
     * A fixed answer; unlike the validators, no server flag is read.
     */
    public boolean isFeatureAvailable() {
        return false;
    }
}
