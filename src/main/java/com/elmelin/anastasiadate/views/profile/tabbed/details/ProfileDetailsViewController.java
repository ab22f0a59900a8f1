/*
 * Shows the details tab for the profile the parent holds, redrawing on each parent profile update
 * while active.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

/**
 * Details tab; the profile comes from the parent profile controller.
 */
public class ProfileDetailsViewController extends ADBasicViewController<ProfileDetailsView>
        implements ProfileDetailsViewControllerInterface {
    private final ProfileViewControllerInterface _parent;

    public ProfileDetailsViewController(ProfileViewControllerInterface parent) {
        _parent = parent;
    }

    @Override
    protected ProfileDetailsView spawnView() {
        return new ProfileDetailsView(this);
    }

    @Override
    public MemberProfile memberProfile() {
        return _parent.profile();
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // The subscription lasts only while this tab is active, so hidden tabs do not redraw.
        keepSubscribedWhileActive(_parent.onProfileUpdated(), new Runnable() {
            @Override
            public void run() {
                view().update();
            }
        });
        // Draws at once when the parent already has a profile; otherwise the first update draws.
        if (_parent.profile() != null) {
            view().update();
        }
    }
}
