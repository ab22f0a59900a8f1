/*
 * Lets the details view read the lady's profile from its controller.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.welrotec.mdtlib.views.interfaces.ViewController;

public interface ProfileDetailsViewControllerInterface extends ViewController {
    MemberProfile memberProfile();
}
