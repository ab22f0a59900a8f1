/*
 * Base controller that adds reload-on-no-answer, a cached error handler and an email confirmation
 * check. performRetryable keeps both the operation and the Operation it is running. handleError
 * opens ReloadViewController under RELOAD_REQUEST only while that Operation is unfinished. The
 * host passes the reload result to takeReloadResult before onActivate, where subclasses read
 * hasOperationToRetry and isReloadCancelled. On activation the logged-in user's email confirmation
 * is checked until a check gets any answer. A 403 shows a dialog that offers to resend the email.
 */
package com.elmelin.anastasiadate.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.errorhandler.LoggedInErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.views.interfaces.AppView;

import java.net.HttpURLConnection;

/**
 * <p>
 *     A screen whose requests answer through {@link #handleError}. When the operation started with
 *     {@link #performRetryable} gets no answer at all, the reload screen is shown; on return,
 *     {@link #hasOperationToRetry()} tells that the user chose to retry and
 *     {@link #isReloadCancelled()} that they gave up. Other errors go to the handler of
 *     {@link #createDefaultErrorHandler()}.
 * </p>
 */
public abstract class BasicViewControllerWithReloadAndErrorHandler<O extends RetryableOperation, V extends AppView>
        extends ADBasicViewController<V> implements ErrorHandler {
    public static final int RELOAD_REQUEST = 1001;

    /**
     * Kept after it runs, so performRetryOperation can run the same operation again.
     */
    private O _operation;
    private boolean _retryChosen;
    private boolean _reloadCancelled;
    private boolean _emailChecked;
    /**
     * These are marked transient, so Java serialization skips the running operation, the handler,
     * its activity and the dialog.
     */
    private transient Operation _running;
    private transient ErrorHandler _errorHandler;
    /**
     * The activity the cached handler was made for; another activity gets a new handler.
     */
    private transient Activity _errorHandlerActivity;
    private transient AlertDialog _popup;

    protected ErrorHandler createDefaultErrorHandler() {
        return new LoggedInErrorHandler(activity());
    }

    protected boolean emailNotConfirmedNotificationEnabled() {
        return true;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // _emailChecked stays false until a check gets a non-zero code, so a check lost to no
        // connection runs again on the next activation.
        if (!_emailChecked && emailNotConfirmedNotificationEnabled() && AuthManager.instance().loggedIn()) {
            checkEmailConfirmed();
        }
    }

    @Override
    public void onDeactivate() {
        // Dismisses the email dialog so it does not outlive the deactivated screen.
        if (_popup != null) {
            _popup.dismiss();
            _popup = null;
        }
        super.onDeactivate();
    }

    @Override
    public boolean handleError(int statusCode, ErrorList errors) {
        // Status 0 counts as no answer. The reload screen opens only for the operation started by
        // performRetryable, only while it is unfinished and only on an active screen. Clearing
        // _running makes a second status-0 callback fall through to the error handler.
        if (statusCode == 0 && _running != null && !_running.isFinished() && isActive()) {
            _running = null;
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new ReloadViewController(),
                    activity(), RELOAD_REQUEST);
            return true;
        }
        // Rebuilt when the activity changed, because createDefaultErrorHandler binds the handler
        // to activity().
        if (_errorHandler == null || _errorHandlerActivity != activity()) {
            _errorHandler = createDefaultErrorHandler();
            _errorHandlerActivity = activity();
        }
        return _errorHandler.handleError(statusCode, errors);
    }

    protected void performRetryable(O operation) {
        _operation = operation;
        // Starting an operation clears an earlier cancel, so isReloadCancelled describes only the
        // latest attempt.
        _reloadCancelled = false;
        _running = operation.perform();
        // When perform returns null, nothing is tracked, and a status 0 goes to the error handler.
        if (_running != null) {
            terminateOnDeactivate(_running);
        }
    }

    protected boolean hasOperationToRetry() {
        return _retryChosen && _operation != null;
    }

    protected void performRetryOperation() {
        // Cleared first, so the next activation retries again only if the reload screen is shown
        // and answered again.
        _retryChosen = false;
        performRetryable(_operation);
    }

    protected boolean isReloadCancelled() {
        return _reloadCancelled;
    }

    /**
     * Takes the reload screen's result (given before activation, see the host activity).
     */
    public boolean takeReloadResult(int requestCode, int resultCode) {
        if (requestCode != RELOAD_REQUEST) {
            return false;
        }
        // Any result other than RESULT_OK, such as RESULT_CANCELED, counts as giving up.
        _retryChosen = resultCode == Activity.RESULT_OK;
        _reloadCancelled = !_retryChosen;
        return true;
    }

    protected boolean isAnyPopupVisible() {
        return _popup != null && _popup.isShowing();
    }

    @Override
    public BackResult handleBack() {
        // Back closes an open dialog first, before the screen's own back handling.
        if (isAnyPopupVisible()) {
            _popup.dismiss();
            return BackResult.FullyHandled;
        }
        return super.handleBack();
    }

    private void checkEmailConfirmed() {
        final long userId = AuthManager.instance().currentUser().id();
        terminateOnDeactivate(ApiServer.instance().checkEmailConfirmed(userId, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // Code 0 leaves the flag false so the check repeats; any other answer, even an
                // error, marks the check done.
                _emailChecked = code != 0;
                // Only a 403 shows the dialog, and not if the screen went inactive while the
                // request ran.
                if (code == HttpURLConnection.HTTP_FORBIDDEN && isActive()) {
                    showEmailNotConfirmed(userId);
                }
            }
        }).inForeGround());
    }

    private void showEmailNotConfirmed(final long userId) {
        _popup = new AlertDialog.Builder(activity())
                .setMessage(R.string.email_not_confirmed)
                .setNegativeButton(android.R.string.ok, null)
                .setPositiveButton(R.string.email_send_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        terminateOnDeactivate(ApiServer.instance().reSendConfirmationEmail(userId,
                                new ApiReceiver<EmptyResponse>() {
                                    @Override
                                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                                        // The resend's outcome goes through the same handleError
                                        // path as other requests.
                                        handleError(code, errors);
                                    }
                                }).inForeGround());
                    }
                })
                .show();
    }
}
