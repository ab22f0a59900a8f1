/*
 * Drives the interview tab: it hands the view the interviews of the parent's profile. On
 * activation, it hooks the view's update to the parent's profile-updated event, and it updates at
 * once if the profile is already loaded.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.interview;

import com.elmelin.anastasiadate.utils.ControllerLifecycleLogger;
import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

import java.util.List;

public class ProfileInterviewViewController
       extends ADBasicViewController<ProfileInterviewView>
       implements ProfileInterviewViewControllerInterface {
           private ProfileViewControllerInterface _parent;

    @Override
    public List interviews() {
        // This dereferences the parent's profile, so it must only be called once the profile is
        // loaded.
        return _parent.profile().interviews();
    }

    @Override
    protected ProfileInterviewView spawnView() {
        return new ProfileInterviewView(this);
    }

    public ProfileInterviewViewController(ProfileViewControllerInterface parent) {
        _parent = parent;
        ControllerLifecycleLogger.logCreating(ControllerLifecycleLogger.getClassInfo(this));
    }

    @Override
    public void onActivate() {
        super.onActivate();
        ControllerLifecycleLogger.logActivating(ControllerLifecycleLogger.getClassInfo(this));

        keepSubscribedWhileActive(_parent.onProfileUpdated(), new Runnable() {
            @Override
            public void run() {
                view().update();
            }
        });

        // This immediate update covers a profile that was loaded before the subscription was made.
        if (_parent.profile() != null) view().update();
    }

    @Override
    public void onDeactivate() {
        ControllerLifecycleLogger.logDeactivating(ControllerLifecycleLogger.getClassInfo(this));
        super.onDeactivate();
    }
}
