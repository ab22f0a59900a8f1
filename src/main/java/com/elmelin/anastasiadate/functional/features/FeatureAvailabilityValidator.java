package com.elmelin.anastasiadate.functional.features;

import com.elmelin.anastasiadate.data.features.Feature;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Tells whether the server has turned a feature on for the member, as its last answer to
 * ApiServer.getFeature said; a feature is off until then.
 */
public abstract class FeatureAvailabilityValidator {
    /**
     * Static, so all validators of one type share the state. Synchronized so setting and reading
     * may happen on different threads.
     */
    private static final Set<Feature.Type> AVAILABLE = Collections.synchronizedSet(EnumSet.noneOf(Feature.Type.class));

    private final Feature.Type _type;

    protected FeatureAvailabilityValidator(Feature.Type type) {
        _type = type;
    }

    public boolean isFeatureAvailable() {
        return AVAILABLE.contains(_type);
    }

    public static void setAvailable(Feature.Type type, boolean available) {
        if (available) {
            AVAILABLE.add(type);
        } else {
            AVAILABLE.remove(type);
        }
    }
}
