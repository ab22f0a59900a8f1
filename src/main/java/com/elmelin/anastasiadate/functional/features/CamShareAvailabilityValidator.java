package com.elmelin.anastasiadate.functional.features;

import com.elmelin.anastasiadate.data.features.Feature;

/**
 * On: the server offers cam share to the member.
 */
public class CamShareAvailabilityValidator extends FeatureAvailabilityValidator {
    /**
     * Reads the shared flag that setAvailable sets for CamShare.
     */
    public CamShareAvailabilityValidator() {
        super(Feature.Type.CamShare);
    }
}
