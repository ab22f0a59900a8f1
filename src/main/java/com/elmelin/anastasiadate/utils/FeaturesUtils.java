package com.elmelin.anastasiadate.utils;

import com.elmelin.anastasiadate.functional.features.ThumbnailsUpdatedLogic;

/**
 * Picks between a feature's way and the old one.
 */
public final class FeaturesUtils {
    private FeaturesUtils() {
    }

    /**
     * The caller builds both values; the validator only decides which one is returned.
     */
    public static <T> T featured(T whenFeatureOn, T fallback, ThumbnailsUpdatedLogic validator) {
        return validator.isFeatureAvailable() ? whenFeatureOn : fallback;
    }
}
