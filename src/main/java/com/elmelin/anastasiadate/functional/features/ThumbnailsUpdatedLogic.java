package com.elmelin.anastasiadate.functional.features;

/**
 * Whether lady pictures come as the updated thumbnails. Smallest form until the feature list is
 * loaded from the server (ApiServer.getFeature): off, so photos are used.
 */
public class ThumbnailsUpdatedLogic {
    public boolean isFeatureAvailable() {
        return false;
    }
}
