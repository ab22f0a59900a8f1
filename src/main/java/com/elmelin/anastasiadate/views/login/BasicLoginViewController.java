/*
 * Drives e-mail login and the password reminder through retryable operations, each run behind a
 * blocking spinner. Errors go first to a handler that turns a 403 into highlighted fields and a
 * login message; other codes go to the base handler. On success login is tracked, the controller
 * set to start after (or else the root screen) opens, and the smileys are refreshed. Subclasses
 * change only how login is sent, so the link screens reuse the whole flow.
 */
package com.elmelin.anastasiadate.views.login;

import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.net.HttpURLConnection;

/**
 * The e-mail login and password reminder of the login screen and the account link screens. After
 * login the controller to start after opens, or else the root screen.
 */
public abstract class BasicLoginViewController<V extends BasicLoginView<?>>
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, V>
        implements BasicLoginViewControllerInterface {
    /**
     * Set before login and used once: it is cleared after starting, so a second login opens the
     * root screen.
     */
    protected ViewController _controllerToStartAfter;

    @Override
    protected ErrorHandler createDefaultErrorHandler() {
        return new BasicErrorHandler(activity()) {
            @Override
            protected boolean onError(int errorCode, ErrorList errorList) {
                // A 403 marks both fields and shows the login error; returning true keeps the base
                // handler from handling it too.
                if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    view().highlightEmail(true);
                    view().highlightPassword(true);
                    view().showErrorPanel(activity().getString(R.string.error_server_error_login_forbidded));
                    return true;
                }
                return super.onError(errorCode, errorList);
            }
        };
    }

    @Override
    public void onLoginClicked(String email, String password) {
        // The e-mail is trimmed, the password is passed exactly as typed.
        performRetryable(new Login(email.trim(), password));
    }

    @Override
    public void onRemindPasswordClicked(String email) {
        // A blank or whitespace-only e-mail marks the field and shows a hint without sending any
        // request.
        if (email.trim().isEmpty()) {
            view().highlightEmail(true);
            Toast.makeText(activity(), R.string.enter_email, Toast.LENGTH_LONG).show();
            return;
        }
        performRetryable(new RemindPassword(email.trim()));
    }

    /**
     * Logs in with e-mail and password; the link screens link their account with the same login.
     */
    protected Operation login(String email, String password, ApiReceiver<EmptyResponse> receiver) {
        return AuthManager.instance().login(email, password, receiver);
    }

    protected void onLoggedIn() {
        if (_controllerToStartAfter != null) {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, _controllerToStartAfter, activity(), 1);
            // Cleared so the same controller is not started by a later login.
            _controllerToStartAfter = null;
        } else {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(), activity(), 1);
        }
        // The smiley refresh starts after the next screen is launched; an IllegalAccessException
        // from it is only printed and does not undo the login.
        try {
            SmileyStorage.instance().updateSmileys(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the trimmed credentials so a retry resends exactly the same ones.
     */
    private class Login implements RetryableOperation {
        private final String _email;
        private final String _password;

        Login(String email, String password) {
            _email = email;
            _password = password;
        }

        @Override
        public Operation perform() {
            // Wraps whatever login returns, so a subclass's link call gets the same spinner and
            // error path.
            return BlockingSpinnerWaitDialog.withOperation(activity(), login(_email, _password,
                    new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int code, EmptyResponse data, ErrorList errors) {
                            // Tracking and navigation run only when handleError reports nothing to
                            // handle.
                            if (!handleError(code, errors)) {
                                SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackLogin();
                                onLoggedIn();
                            }
                        }
                    }));
        }
    }

    private class RemindPassword implements RetryableOperation {
        private final String _email;

        RemindPassword(String email) {
            _email = email;
        }

        @Override
        public Operation perform() {
            // The reminder operation is put in the foreground before wrapping; the login operation
            // is wrapped as login returns it.
            return BlockingSpinnerWaitDialog.withOperation(activity(), ApiServer.instance().remindPassword(_email,
                    new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int code, EmptyResponse data, ErrorList errors) {
                            if (!handleError(code, errors)) {
                                // Success only shows a toast; the form stays on screen.
                                Toast.makeText(activity(), R.string.password_reminder_sent, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).inForeGround());
        }
    }
}
