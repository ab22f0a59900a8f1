/*
 * Runs the login screen, where Facebook and Google sign-in each become a retryable server login. A
 * social login starts in onFacebookClicked or onLoginWithGoogleClicked. The result comes back
 * through onReceivedActivityResult, which hands it to the matching manager service from
 * SharedDomains. The token or account that comes out is wrapped in a RetryableOperation and passed
 * to performRetryable. Each retryable runs its server operation behind a blocking spinner. A 403
 * goes to the not-registered or link screen; any other status goes to handleError before tracking
 * and onLoggedIn. onActivate re-runs a pending retryable, and the policy links open their own
 * controllers.
 */
package com.elmelin.anastasiadate.views.login;

import android.content.Intent;
import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.billing.utils.AlertOperation;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.Navigation;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithFacebookOperation;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithGoogleOperation;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookEmptyEmailExecption;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.google.GoogleLoginManager;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.agreements.PrivacyPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.RefundAndCancellationPolicyViewController;
import com.elmelin.anastasiadate.views.agreements.TermsConditionsViewController;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.welrotec.mdtlib.functional.Continuation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.net.HttpURLConnection;
import java.util.concurrent.CancellationException;

public class LoginViewController extends BasicLoginViewController<LoginView> implements LoginViewControllerInterface {

    public LoginViewController() {
        this(null);

    }

    /**
     * Assigns the inherited _controllerToStartAfter field; the no-argument constructor passes null
     * here.
     */
    public LoginViewController(ViewController controllerToStartAfter) {
        _controllerToStartAfter = controllerToStartAfter;
    }

    @Override
    protected BasicErrorHandler createDefaultErrorHandler() {
        return new BasicErrorHandler(activity()) {
            @Override
            protected boolean onError(int errorCode, ErrorList errorList) {
                // A 403 highlights both fields and shows the panel, and returns true so the base
                // handler does nothing more with it. Every other code clears the highlight and
                // goes to the base handler.
                if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    view().highlightEmail(true);
                    view().highlightPassword(true);
                    view().showErrorPanel(activity().getString(R.string.error_server_error_login_forbidded));
                    return true;

                }else {
                    view().highlightEmail(false);
                    view().highlightPassword(false);
                    return super.onError(errorCode, errorList);
                }
            }
        };
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // super.onActivate() runs first, then any retryable still waiting in the base class is
        // performed again.
        if(hasOperationToRetry()){
            performRetryOperation();
        }
    }

    @Override
    public void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        super.onReceivedActivityResult(requestCode, resultCode, data);
        // Every activity result is offered to both the Facebook and the Google manager. Each one
        // answers through its own continuation, and a token or account it delivers becomes a new
        // retryable login.
        SharedDomains.getDomain(activity()).getService(FacebookManager.class)
                .onActivityResult(requestCode, resultCode, data, new Continuation<String>() {
                    @Override
                    public void receive(String facebookToken) {
                        performRetryable(new LoginWithFacebookRetryable(facebookToken));
                    }

                    @Override
                    public void catchException(Throwable t) {
                        // A CancellationException shows no toast; any other failure shows a long
                        // toast.
                        if(!(t instanceof CancellationException)){
                            Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
                        }

                    }
        });

        SharedDomains.getDomain(activity()).getService(GoogleLoginManager.class)
                .onActivityResult(requestCode, resultCode, data, new Continuation<GoogleAccount>() {

                    @Override
                    public void receive(GoogleAccount account) {
                        performRetryable(new LoginWithGoogleRetryable(account));
                    }

                    @Override
                    public void catchException(Throwable t) {
                        // As with Facebook, a CancellationException stays silent and other
                        // failures show a toast.
                        if(!(t instanceof CancellationException)){
                            Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected LoginView spawnView() {
        return new LoginView(this);
    }

    @Override
    public void onFacebookClicked() {
        SharedDomains.getDomain(activity()).getService(FacebookManager.class).login(activity());
    }

    @Override
    public void onLoginWithGoogleClicked() {
        // The wait dialog's runnable does nothing. The dialog is registered with
        // terminateOnDeactivate before the Google login is started, so that this controller can
        // end it.
        Operation wait = new AlertOperation(DialogBuilder.create(activity(), R.layout.frame_wait_dialog), new Runnable() {
            @Override
            public void run() {
            }
        }).show();
        terminateOnDeactivate(wait);
        SharedDomains.getDomain(activity()).getService(GoogleLoginManager.class).login(activity());
    }

    @Override
    public void goToJoinFree() {
        NavigationUtils.goToJoinViewController(activity());
    }

    @Override
    public void onTermsConditionsClicked() {
        // Each policy link hands a newly built controller to
        // AnastasiaDateActivity.startWithController, with this activity as the context.
        AnastasiaDateActivity.startWithController(
                AnastasiaDateActivity.class,
                new TermsConditionsViewController(),
                activity());
    }

    @Override
    public void onPrivacyPolicyClicked() {
        AnastasiaDateActivity.startWithController(
                AnastasiaDateActivity.class,
                new PrivacyPolicyViewController(),
                activity());
    }

    @Override
    public void onRefundAndCancellationPolicyClicked() {
        AnastasiaDateActivity.startWithController(
                AnastasiaDateActivity.class,
                new RefundAndCancellationPolicyViewController(),
                activity());
    }

    @Override
    protected boolean emailNotConfirmedNotificationEnabled() {
        return false;
    }

    /**
     * Defines general implementation for logging in through facebook account
     */
    private class LoginWithFacebookRetryable implements RetryableOperation {
        /**
         * The token delivered by FacebookManager, kept so that every call to perform() can build a
         * new login with the same token.
         */
        private String _token;
        LoginWithFacebookRetryable(String token) {
            _token = token;
        }

        @Override
        public Operation perform() {
            // Each call builds a new LoginWithFacebookOperation and wraps it in a blocking
            // spinner, so a retry repeats the whole server request.
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithFacebookOperation(
                            _token,
                            SharedDomains.getDomain(activity()), new ApiContinuation<EmptyResponse>() {
                        @Override
                        public void catchException(Throwable t) {
                            // An empty-email failure is shown in the view's error panel; any other
                            // exception only produces a toast.
                            if(t instanceof FacebookEmptyEmailExecption){
                                view().showErrorPanel(activity().getString(R.string.error_facebook_empty_email));
                            }
                            else {
                                Toast.makeText(activity(), R.string.error_server_error_facebook, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void receive(int statusCode,
                                            EmptyResponse resp,
                                            ErrorList errorList) {
                            // The 403 check comes before handleError, so a 403 here goes to the
                            // not-registered screen and never reaches the default handler's
                            // field-highlight branch.
                            if(statusCode == HttpURLConnection.HTTP_FORBIDDEN){
                                //Facebook account is not registered, show the corresponding screen
                                SharedDomains.getDomain(activity())
                                        .getService(Navigation.class)
                                        .showNotRegisteredByFacebook(LoginViewController.this);
                            }
                            else {
                                // handleError returning false means the status was not treated as
                                // an error; only then is the login tracked and onLoggedIn called,
                                // in that order.
                                if(!handleError(statusCode, errorList)) {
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
     * Defines general implementation for logging in through google account
     */
    private class LoginWithGoogleRetryable implements RetryableOperation {
        /**
         * Kept so that the 403 branch can pass the same account on to the link screen.
         */
        private final GoogleAccount account;

        private LoginWithGoogleRetryable(GoogleAccount account) {
            this.account = account;
        }

        @Override
        public Operation perform() {
            // As with Facebook, each retry builds a new LoginWithGoogleOperation behind a blocking
            // spinner.
            return BlockingSpinnerWaitDialog.withOperation(activity(),
                    new LoginWithGoogleOperation(
                            account,
                            SharedDomains.getDomain(activity()), new ApiContinuation<EmptyResponse>() {
                        @Override
                        public void catchException(Throwable t) {
                            // Every exception, a cancellation included, produces the toast here.
                            Toast.makeText(activity(), R.string.error_server_error_google, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void receive(int statusCode,
                                            EmptyResponse resp,
                                            ErrorList errorList) {
                            // 403 is checked before handleError, so the default handler's 403
                            // branch does not run for a Google login.
                            if(statusCode == HttpURLConnection.HTTP_FORBIDDEN){
                                //Google account is not linked yet, go to the link screen
                                NavigationUtils.goToGoogleLinkViewController(activity(), account);
                            }
                            else {
                                // The login is tracked and onLoggedIn called only when handleError
                                // leaves the status unhandled.
                                if(!handleError(statusCode, errorList)) {
                                    SharedDomains.getDomain(activity()).getService(MobileTracker.class).trackLogin();
                                    onLoggedIn();
                                }
                            }
                        }
                    })
            );
        }
    }


}
