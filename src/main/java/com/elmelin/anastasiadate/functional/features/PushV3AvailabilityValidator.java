package com.elmelin.anastasiadate.functional.features;

import com.elmelin.anastasiadate.data.features.Feature;

/**
 * On: chat notifications are grouped per lady, with a count.
 */
public class PushV3AvailabilityValidator extends FeatureAvailabilityValidator {
    /**
     * Off until setAvailable turns PushV3 on.
     */
    public PushV3AvailabilityValidator() {
        super(Feature.Type.PushV3);
    }
}
