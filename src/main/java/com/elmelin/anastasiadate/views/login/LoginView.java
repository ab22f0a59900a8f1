/*
 * Adds the social sign-in, join and policy buttons of the full login screen on top of the shared
 * e-mail form, each forwarding one click to the matching controller method. The layout is picked
 * per device through the resource lookup, and since the base constructor finds the form fields in
 * it, that layout must also hold the form's ids.
 */
package com.elmelin.anastasiadate.views.login;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;

/**
 * The login screen: the e-mail form, Facebook and Google sign-in, the way to join and the
 * agreements.
 */
public class LoginView extends BasicLoginView<LoginViewControllerInterface> {
    public LoginView(LoginViewControllerInterface controller) {
        // The controller's activity is read while the view is built, so it must already be set.
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_login));
        // The handlers are created only for their effect of binding a click to the button with
        // that id; none is stored here.
        new ViewClickHandler<LoginViewControllerInterface>(controller, view(), R.id.facebook) {
            @Override
            public void handleClick() {
                controller().onFacebookClicked();
            }
        };
        new ViewClickHandler<LoginViewControllerInterface>(controller, view(), R.id.google) {
            @Override
            public void handleClick() {
                controller().onLoginWithGoogleClicked();
            }
        };
        new ViewClickHandler<LoginViewControllerInterface>(controller, view(), R.id.join_free) {
            @Override
            public void handleClick() {
                controller().goToJoinFree();
            }
        };
        new ViewClickHandler<LoginViewControllerInterface>(controller, view(), R.id.terms_conditions) {
            @Override
            public void handleClick() {
                controller().onTermsConditionsClicked();
            }
        };
        new ViewClickHandler<LoginViewControllerInterface>(controller, view(), R.id.privacy_policy) {
            @Override
            public void handleClick() {
                controller().onPrivacyPolicyClicked();
            }
        };
        new ViewClickHandler<LoginViewControllerInterface>(controller, view(), R.id.refund_policy) {
            @Override
            public void handleClick() {
                controller().onRefundAndCancellationPolicyClicked();
            }
        };
    }
}
