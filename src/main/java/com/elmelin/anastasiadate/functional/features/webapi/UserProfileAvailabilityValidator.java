package com.elmelin.anastasiadate.functional.features.webapi;

import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.functional.features.FeatureAvailabilityValidator;

/**
 * On: the client's profile is saved through the web API.
 */
public class UserProfileAvailabilityValidator extends FeatureAvailabilityValidator {
    /**
     * Off until setAvailable turns UserProfile on. No default is kept here.
     */
    public UserProfileAvailabilityValidator() {
        super(Feature.Type.UserProfile);
    }
}
