/*
 * Drives the join screen, where a user registers with email, first name and password or signs in
 * through Facebook or Google, then moves on to the next screen. On activation it clears the saved
 * sort preferences, starts an app-update check and fetches the application configuration, and all
 * of these are terminated when the controller deactivates. Social logins start with the manager's
 * login call, and the result comes back through onReceivedActivityResult, which wraps the token or
 * account in a retryable operation shown behind a blocking spinner. Server replies go through
 * handleError, and each successful path ends in onLoggedIn.
 */
package com.elmelin.anastasiadate.views.join;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.billing.utils.AlertOperation;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithFacebookOperation;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithGoogleOperation;
import com.elmelin.anastasiadate.dispatch.authorization.UserRegistrationOperation;
import com.elmelin.anastasiadate.dispatch.configuration.AppUpdatesCheck;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookEmptyEmailExecption;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.google.GoogleLoginManager;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.agreements.PrivacyPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.RefundAndCancellationPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.TermsConditionsViewController;
import com.elmelin.anastasiadate.views.login.LoginViewController;
import com.elmelin.anastasiadate.views.preferences.PreferencesViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.welrotec.mdtlib.functional.Continuation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.ActivityResultHandler;
import com.welrotec.mdtlib.views.traits.BackHandler;

import java.net.HttpURLConnection;
import java.util.concurrent.CancellationException;

/**
 * Each join path is a RetryableOperation passed to performRetryable, so the base class can run it
 * again on reload.
 */
public class JoinViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, JoinView>
        implements JoinViewControllerInterface, ActivityResultHandler {
    /**
     * Screen to open once login succeeds; null means a new RootViewController is opened instead.
     * onLoggedIn uses it once and then clears it.
     */
    private ViewController _controllerToStartAfter;

    /**
     * Passes null, so a successful login lands on the root controller.
     */
    public JoinViewController() {
        this(null);
    }

    public JoinViewController(ViewController controllerToStartAfter) {
        _controllerToStartAfter = controllerToStartAfter;
    }

    /**
     * Returning true marks a response as handled, and the login callbacks then skip onLoggedIn.
     * 403 and 409 are checked before the error list, so a 409 that carries errors shows only the
     * toast and leaves the panel as it was. A null or empty list hides the panel and returns
     * false, which lets the caller treat the reply as a success.
     */
    @Override
    protected BasicErrorHandler createDefaultErrorHandler() {
        return new BasicErrorHandler(activity()) {
            @Override
            protected boolean onError(int code, ErrorList errorList) {
                if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                    Toast.makeText(activity(), R.string.error_server_error_login_forbidded, Toast.LENGTH_LONG).show();
                    return true;
                }
                if (code == HttpURLConnection.HTTP_CONFLICT) {
                    Toast.makeText(activity(), R.string.error_server_error_registration_cancelled, Toast.LENGTH_LONG).show();
                    return true;
                }
                if (errorList == null || errorList.errors().isEmpty()) {
                    view().hideErrorPanel();
                    return false;
                }
                view().showErrorPanel(errorList);
                return true;
            }

            // A success reply clears any panel left over from an earlier failed attempt.
            @Override
            protected boolean onOk() {
                view().hideErrorPanel();
                return false;
            }
        };
    }

    /**
     * Starts the next screen with request code 1. The field is nulled after use, so any later call
     * falls back to a new RootViewController rather than reopening the same target.
     */
    private void onLoggedIn() {
        if (_controllerToStartAfter != null) {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, _controllerToStartAfter, activity(), 1);
            _controllerToStartAfter = null;
        } else {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(), activity(), 1);
        }
        startSmileysUpdating();
    }

    /**
     * Passes null to updateSmileys. An IllegalAccessException is only printed, so a smiley failure
     * never blocks the login flow.
     */
    private void startSmileysUpdating() {
        try {
            SmileyStorage.instance().updateSmileys(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JoinView spawnView() {
        return new JoinView(this);
    }

    /**
     * Empties the private "sort.by" preferences file. commit writes synchronously, so the cleared
     * state holds before the screen carries on.
     */
    private void clearSortPreference() {
        SharedPreferences.Editor editor = activity().getSharedPreferences("sort.by", Activity.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * super.onActivate runs first, and the base setup is in place before the checks are
     * registered. The update check may show its prompt only while no popup is visible, so it never
     * stacks on an open dialog.
     */
    @Override
    public void onActivate() {
        super.onActivate();
        clearSortPreference();
        terminateOnDeactivate(new AppUpdatesCheck((AnastasiaDateBasicActivity) activity(), this, new AppUpdatesCheck.AvailabilityChecker() {
            @Override
            public boolean isAvailable() {
                return !isAnyPopupVisible();
            }
        }));
        // The configuration needs no login, so the server settings can be offered before one.
        terminateOnDeactivate(ApiServer.instance().getApplicationConfiguration(new ApiReceiver<ApplicationConfiguration>() {
            @Override
            public void receive(int code, ApplicationConfiguration configuration, ErrorList errors) {
                if (configuration != null) {
                    ConfigurationManager.instance().updateConfiguration(configuration);
                    view().showPreferences(configApiEnabled());
                }
            }
        }).inForeGround());
    }

    /**
     * Every activity result goes to both the Facebook manager and the Google manager. A
     * CancellationException, which comes from a cancelled sign-in, raises no toast. Any other
     * failure shows the provider's error toast.
     */
    @Override
    public void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        super.onReceivedActivityResult(requestCode, resultCode, data);
        FacebookManager manager = SharedDomains.getDomain(activity()).getService(FacebookManager.class);
        manager.onActivityResult(requestCode, resultCode, data, new Continuation<String>() {
            @Override
            public void receive(String token) {
                performRetryable(new LoginWithFacebookRetryable(token));
            }

            @Override
            public void catchException(Throwable e) {
                if (!(e instanceof CancellationException))
                Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
            }
        });

        GoogleLoginManager googleManager = SharedDomains.getDomain(activity()).getService(GoogleLoginManager.class);
        googleManager.onActivityResult(requestCode, resultCode, data, new Continuation<GoogleAccount>() {
            @Override
            public void receive(GoogleAccount account) {
                performRetryable(new LoginWithGoogleRetryable(account));
            }

            @Override
            public void catchException(Throwable e) {
                if (!(e instanceof CancellationException))
                Toast.makeText(activity(), R.string.error_server_error_google, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Opens the terms and conditions screen in a new activity, with no request code.
     */
    @Override
    public void onTermsConditionsClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new TermsConditionsViewController(), activity());
    }

    @Override
    public void onPrivacyPolicyClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new PrivacyPolicyViewController(), activity());
    }

    @Override
    public void onRefundAndCancellationPolicyClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RefundAndCancellationPolicyViewController(), activity());
    }

    /**
     * Hands the pending target to the login screen, so logging in there reaches the same
     * destination. The field is not cleared here.
     */
    @Override
    public void onLoginClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new LoginViewController(_controllerToStartAfter), activity());
    }

    /**
     * The wait dialog is registered with terminateOnDeactivate, so it lasts only until this
     * controller deactivates. Its dismiss action does nothing.
     */
    @Override
    public void onFacebookClicked() {
        terminateOnDeactivate(new AlertOperation(DialogBuilder.create(activity(), R.layout.frame_wait_dialog), () -> {}).show());
        FacebookManager manager = SharedDomains.getDomain(activity()).getService(FacebookManager.class);
        manager.login(activity());
    }

    /**
     * Looks up ConfigurationManager through the application context rather than the activity.
     * onActivate calls this again after each configuration update to decide whether the
     * preferences entry is shown.
     */
    @Override
    public boolean configApiEnabled() {
        ConfigurationManager manager = SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class);
        return manager.apiConfigurationEnabled();
    }

    /**
     * Mirrors onFacebookClicked. The account itself arrives later in onReceivedActivityResult.
     */
    @Override
    public void onJoinWithGoogleClicked() {
        terminateOnDeactivate(new AlertOperation(DialogBuilder.create(activity(), R.layout.frame_wait_dialog), () -> {}).show());
        GoogleLoginManager manager = SharedDomains.getDomain(activity()).getService(GoogleLoginManager.class);
        manager.login(activity());
    }

    /**
     * Keeps the account so that a retry can repeat the same server login.
     */
    private class LoginWithGoogleRetryable implements RetryableOperation {
        private final GoogleAccount account;

        private LoginWithGoogleRetryable(GoogleAccount account) {
            this.account = account;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithGoogleOperation(account, SharedDomains.getDomain(activity()), new ApiContinuation<EmptyResponse>() {
                @Override
                public void catchException(Throwable throwable) {
                    Toast.makeText(activity(), R.string.error_server_error_google, Toast.LENGTH_LONG).show();
                }

                @Override
                public void receive(int code, EmptyResponse response, ErrorList errors) {
                    // A 403 skips handleError entirely and opens the link screen with the account,
                    // instead of showing the forbidden toast from the default handler. Any other
                    // code counts as a success only when handleError returns false; the login is
                    // then tracked and onLoggedIn runs.
                    if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                        NavigationUtils.goToGoogleLinkViewController(activity(), account);
                    } else {
                        if (!handleError(code, errors)) {
                            SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackLogin();
                            onLoggedIn();
                        }
                    }
                }
            })
            );
        }
    }

    /**
     * Keeps the Facebook token for retries and for the link screen.
     */
    private class LoginWithFacebookRetryable implements RetryableOperation {
        private String _token;

        LoginWithFacebookRetryable(String token) {
            _token = token;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithFacebookOperation(_token, SharedDomains.getDomain(activity()), new ApiContinuation<EmptyResponse>() {
                        // A FacebookEmptyEmailExecption goes to the error panel so the message
                        // stays on screen. All other failures show the generic Facebook toast.
                        @Override
                        public void catchException(Throwable throwable) {
                            if( throwable instanceof FacebookEmptyEmailExecption) {
                                view().showErrorPanel(activity().getString(R.string.error_facebook_empty_email));
                            } else {
                                Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void receive(int code, EmptyResponse response, ErrorList errors) {
                            // A 403 opens the Facebook link screen with the token. Unlike the
                            // Google path, a success here is not reported to MobileTracker.
                            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                                NavigationUtils.goToFacebookLinkViewController(activity(), _token);
                            } else {
                                if (!handleError(code, errors)) {
                                    onLoggedIn();
                                }
                            }
                        }
                    })

            );
        }
    }

    /**
     * Null fields become empty strings and all fields are trimmed, the password included. Only the
     * password is checked locally; for example "  " trims to "" and is rejected before any
     * request. An empty email or first name is still sent, and any error the server returns
     * reaches the user through handleError.
     */
    @Override
    public void onJoinFreeClicked(String email, String firstName, String password) {
        email = email != null ? email.trim() : "";
        firstName = firstName != null ? firstName.trim() : "";
        password = password != null ? password.trim() : "";

        if (TextUtils.isEmpty(password)) {
            view().showPasswordError();
            Toast.makeText(activity(), activity().getString(R.string.enter_password), Toast.LENGTH_LONG).show();
            return;
        }

        performRetryable(new JoinFree(email, firstName, password));
    }

    @Override
    public void onPreferences() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new PreferencesViewController(), activity());
    }

    /**
     * When the base class leaves back unhandled, the activity finishes and the home screen is
     * started in a new task. The method then reports FullyHandled so no other handler acts on it.
     */
    @Override
    public BackHandler.BackResult handleBack() {
        BackHandler.BackResult result = super.handleBack();
        if(result == BackHandler.BackResult.ContinueHandling) {
            activity().finish();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity().startActivity(startMain);
            return BackHandler.BackResult.FullyHandled;
        }
        return result;
    }

    /**
     * Turns off the email-not-confirmed notice for this screen.
     */
    @Override
    protected boolean emailNotConfirmedNotificationEnabled() {
        return false;
    }


    /**
     * Registers with the source "email". It takes an ApiReceiver, not an ApiContinuation, so this
     * operation defines no exception callback.
     */
    private class JoinFree implements RetryableOperation {
        private String _email;
        private String _firstName;
        private String _password;

        JoinFree(String email, String firstName, String password) {
            _email = email;
            _firstName = firstName;
            _password = password;
        }

        @Override
        public Operation perform() {
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new UserRegistrationOperation(_email, _firstName, _password, SharedDomains.getDomain(activity()),
                            "email", new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int statusCode, EmptyResponse result, ErrorList error) {
                            // On success the registration is tracked twice, first with the email
                            // and then as a plain registration, before the next screen opens.
                            if (!handleError(statusCode, error)) {
                                SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackRegistrationWithEmail(_email);
                                SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackRegistration();
                                onLoggedIn();
                            }
                        }
                    }));
        }
    }
}
