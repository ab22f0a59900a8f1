package com.elmelin.anastasiadate.functional.features.webapi;

import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.functional.features.FeatureAvailabilityValidator;

/**
 * On: profile changes go to the web API for review, only the changed fields.
 */
public class AdminPanelAvailabilityValidator extends FeatureAvailabilityValidator {
    /**
     * Off until setAvailable turns AdminPanel on, like every validator here.
     */
    public AdminPanelAvailabilityValidator() {
        super(Feature.Type.AdminPanel);
    }
}
