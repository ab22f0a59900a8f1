/*
 * Chooses between two runnables using a feature validator; both are set fluently through the
 * with-methods before perform is called.
 */
package com.elmelin.anastasiadate.functional.features;

/**
 * Runs the featured action when the feature is available, else the default one.
 */
public class FeaturedAction {
    private final FeatureAvailabilityValidator _validator;
    private Runnable _defaultAction;
    private Runnable _featuredAction;

    public FeaturedAction(FeatureAvailabilityValidator validator) {
        _validator = validator;
    }

    public FeaturedAction withDefaultAction(Runnable action) {
        _defaultAction = action;
        return this;
    }

    public FeaturedAction withFeaturedAction(Runnable action) {
        _featuredAction = action;
        return this;
    }

    public void perform() {
        // The validator is asked on each perform, so a feature turned on later takes effect on the
        // next call; if the chosen action was never set, nothing runs.
        final Runnable action = _validator.isFeatureAvailable() ? _featuredAction : _defaultAction;
        if (action != null) {
            action.run();
        }
    }
}
