/*
 * Builds the join screen from its layout and turns each button or link into a single call on the
 * controller, which does the actual work. The view itself only reads the three text fields, shows
 * or hides the preferences row, and reports errors through the error panel or the password field.
 * Every lookup and click handler is set up in the constructor, so the view is complete as soon as
 * it is built.
 */
package com.elmelin.anastasiadate.views.join;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

/**
 * The join screen: free registration with e-mail, first name and password, Facebook and Google
 * sign-in, the way to log in, the agreements and (when the configuration allows) preferences.
 */
public class JoinView extends BasicView<JoinViewControllerInterface> {
    /**
     * These inputs are read only when join free is clicked, so the controller gets the text as it
     * stands at that moment; nothing is trimmed or checked here.
     */
    private final EditText _email;
    private final EditText _firstName;
    private final EditText _password;
    private final TextView _errorPanel;

    public JoinView(JoinViewControllerInterface controller) {
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_join));
        _email = view().findViewById(R.id.email);
        _firstName = view().findViewById(R.id.first_name);
        _password = view().findViewById(R.id.password);
        _errorPanel = view().findViewById(R.id.error_panel);

        new ViewClickHandler<JoinViewControllerInterface>(controller, view(), R.id.join_free) {
            @Override
            public void handleClick() {
                controller().onJoinFreeClicked(_email.getText().toString(), _firstName.getText().toString(),
                        _password.getText().toString());
            }
        };
        new ViewClickHandler<JoinViewControllerInterface>(controller, view(), R.id.facebook) {
            @Override
            public void handleClick() {
                controller().onFacebookClicked();
            }
        };
        new ViewClickHandler<JoinViewControllerInterface>(controller, view(), R.id.google) {
            @Override
            public void handleClick() {
                controller().onJoinWithGoogleClicked();
            }
        };
        new ViewClickHandler<JoinViewControllerInterface>(controller, view(), R.id.login) {
            @Override
            public void handleClick() {
                controller().onLoginClicked();
            }
        };
        new ViewClickHandler<JoinViewControllerInterface>(controller, view(), R.id.terms_conditions) {
            @Override
            public void handleClick() {
                controller().onTermsConditionsClicked();
            }
        };
        new ViewClickHandler<JoinViewControllerInterface>(controller, view(), R.id.privacy_policy) {
            @Override
            public void handleClick() {
                controller().onPrivacyPolicyClicked();
            }
        };
        new ViewClickHandler<JoinViewControllerInterface>(controller, view(), R.id.refund_policy) {
            @Override
            public void handleClick() {
                controller().onRefundAndCancellationPolicyClicked();
            }
        };
        // Visibility comes from the controller's configApiEnabled at construction, and
        // showPreferences can change it later; the click handler is attached whether or not the
        // row is shown.
        showPreferences(controller.configApiEnabled());
        new ViewClickHandler<JoinViewControllerInterface>(controller, view().findViewById(R.id.preferences)) {
            @Override
            public void handleClick() {
                controller().onPreferences();
            }
        };
    }

    public void showPreferences(boolean shown) {
        view().findViewById(R.id.preferences).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * GONE rather than INVISIBLE, so the panel takes no space while hidden.
     */
    public void hideErrorPanel() {
        _errorPanel.setVisibility(View.GONE);
    }

    /**
     * Joins the errors one per line, so errors "A" and "B" show as A above B, then shows the panel
     * the same way the String overload does.
     */
    public void showErrorPanel(ErrorList errorList) {
        showErrorPanel(TextUtils.join("\n", errorList.errors()));
    }

    public void showErrorPanel(String message) {
        _errorPanel.setText(message);
        _errorPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the password field with the enter_password message and moves focus to it; the error
     * panel is left as it is.
     */
    public void showPasswordError() {
        _password.setError(controller().activity().getString(R.string.enter_password));
        _password.requestFocus();
    }
}
