/*
 * Decides where the app goes on each activation. It first tries a URL-based login taken from a
 * redirected notification, and otherwise checks whether the user is already logged in. onActivate
 * refreshes the AuthManager and calls tryToLogin. tryToLogin either starts the URL login and waits
 * for loginReceiver, or routes at once to the next screen or the join screen. loginReceiver clears
 * the notification, so the URL login is attempted only until the first answer arrives.
 */
package com.elmelin.anastasiadate.views.navigation;

import android.util.Log;
import android.widget.Toast;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.notifications.RedirectedNotification;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.welrotec.mdtlib.functional.Maybe;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.net.HttpURLConnection;

public class NavigationViewController extends
        BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, NavigationView>
        implements NavigationViewControllerInterface {
    /**
     * The controller to open after login; when null, a new RootViewController is opened instead,
     * and the value is also passed on to the join screen.
     */
    private final ViewController _controllerToStartAfter;
    /**
     * transient, and fetched again on every onActivate, so it is only set after the first
     * activation.
     */
    private transient AuthManager _authManager;
    /**
     * Set to null once a URL login answers, so that later activations fall back to the plain
     * logged-in check.
     */
    private RedirectedNotification _notification;

    public NavigationViewController(ViewController controllerToStartAfter,
                                    RedirectedNotification notification) {
        _controllerToStartAfter = controllerToStartAfter;
        _notification = notification;
    }

    @Override
    protected NavigationView spawnView() {
        return new NavigationView(this);
    }

    @Override
    protected ErrorHandler createDefaultErrorHandler() {
        return new BasicErrorHandler(activity()) {
            @Override
            protected boolean onError(int errorCode, ErrorList errorList) {
                // A 403 shows a toast and returns true, so the base handler does nothing more with
                // it.
                if(errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    Toast.makeText(activity(), R.string.error_server_error_login_forbidded, Toast.LENGTH_LONG)
                            .show();
                    return true;
                }
                return super.onError(errorCode, errorList);
            }
        };
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Looked up from the application context rather than the activity.
        _authManager = SharedDomains.getDomain(DateApplication.getContext())
                .getService(AuthManager.class);

        tryToLogin();
    }

    private void tryToLogin() {
        Maybe<Operation> loginOperation = Maybe.nothing();
        // A URL login needs all three: a notification, a URI on it, and shouldAuthThroughURL().
        // Otherwise loginOperation stays nothing.
        if (_notification != null && _notification.uri() != null && _notification.shouldAuthThroughURL()) {
            Log.e("LOGIN", "Start auth");
            loginOperation = terminateOnDeactivate(
                    _authManager.loginWithUrl(
                            _notification.uri().toString(),
                            loginReceiver()));
        }
        // Once the URL login has started, the spinner blocks the screen and loginReceiver does the
        // routing; the early return keeps the logged-in check from navigating as well.
        if(loginOperation.isValue()) {
            BlockingSpinnerWaitDialog.withOperation(activity(), loginOperation.value());
            return;
        }

        if(_authManager.loggedIn()){
            goToTheNextScreen();
        }
        else {
            //not logged in, redirect to join screen
            goToJoinScreen();
        }
    }

    private void goToTheNextScreen() {
        if (_controllerToStartAfter != null){
            // The trailing 1 is passed the same way on both branches.
            AnastasiaDateActivity.startWithController(
                    AnastasiaDateActivity.class, _controllerToStartAfter, activity(), 1);
        }
        else {
            AnastasiaDateActivity.startWithController(
                    AnastasiaDateActivity.class,
                    new RootViewController(),
                    activity(),
                    1);
        }
    }

    private void goToJoinScreen(){
        NavigationUtils.goToJoinViewController(activity(), _controllerToStartAfter);
    }

    private ApiReceiver loginReceiver() {
        return new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int statusCode, EmptyResponse resp, ErrorList errorList) {
                // When handleError treats the status as an error, the user is logged out with the
                // logout response ignored, then sent to the join screen without waiting for logout
                // to finish.
                if (handleError(statusCode, errorList)) {
                    _authManager.logout(new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int statusCode, EmptyResponse emptyResponse, ErrorList errorList) {

                        }
                    });
                    goToJoinScreen();
                } else {
                    goToTheNextScreen();
                }
                // Cleared on success and on error alike, so the same notification URI is never
                // used to log in twice.
                _notification = null;
            }
        };
    }

    @Override
    protected boolean emailNotConfirmedNotificationEnabled() {
        return false;
    }

}
