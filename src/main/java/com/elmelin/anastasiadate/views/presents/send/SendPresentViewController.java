/*
 * A presents controller that shows the ChoosePresents React component for one profile. It passes
 * the profile ID to React as the string property ownerId, so for example 42 becomes "42".
 */
package com.elmelin.anastasiadate.views.presents.send;

import android.os.Bundle;

import com.elmelin.anastasiadate.react.ui.ReactComponent;
import com.elmelin.anastasiadate.views.presents.PresentsViewController;

public class SendPresentViewController extends PresentsViewController {
    public SendPresentViewController(long profileId) {
        _profileId = profileId;
    }

    @Override
    public String getComponentName() {
        return ReactComponent.ChoosePresents.getComponentName();
    }


    @Override
    public Bundle getInitialProperties() {
        final Bundle bundle = new Bundle();
        bundle.putString("ownerId", String.valueOf(_profileId));
        return bundle;
    }

    private long _profileId;
}
