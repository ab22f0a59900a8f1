/*
 * Declares the login screen's callbacks beyond the basic ones: two social sign-ins, free joining
 * and three policy pages.
 */
package com.elmelin.anastasiadate.views.login;

public interface LoginViewControllerInterface extends BasicLoginViewControllerInterface {
    void onFacebookClicked();

    void onLoginWithGoogleClicked();

    void goToJoinFree();

    void onTermsConditionsClicked();

    void onPrivacyPolicyClicked();

    void onRefundAndCancellationPolicyClicked();
}
