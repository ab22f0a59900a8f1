/*
 * Declares what the join screen needs from its controller: one handler per button or link, the
 * typed e-mail, first name and password for the free join, and whether the preferences row shows.
 */
package com.elmelin.anastasiadate.views.join;

import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.BackHandler;

public interface JoinViewControllerInterface extends ViewController, BackHandler {
    void onTermsConditionsClicked();

    void onPrivacyPolicyClicked();

    void onRefundAndCancellationPolicyClicked();

    void onLoginClicked();

    void onFacebookClicked();

    boolean configApiEnabled();

    void onJoinWithGoogleClicked();

    void onJoinFreeClicked(String email, String firstName, String password);

    void onPreferences();
}
