package com.elmelin.anastasiadate.views.login;

import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * The e-mail login form's actions, shared by the login screen and the account link screens.
 */
public interface BasicLoginViewControllerInterface extends ViewController {
    /**
     * Gets the form's raw text; the controller trims the e-mail.
     */
    void onLoginClicked(String email, String password);

    void onRemindPasswordClicked(String email);
}
