/*
 * A base React controller for the presents screens that reports payment outcomes to a
 * PresentsPaymentObserver. A successful result for request code 3, 4 or 15 only sets a flag. On
 * the next activation the controller refreshes purchase info behind a blocking spinner and reports
 * success or error from the response. Any other result for those codes is reported as an error at
 * once.
 */
package com.elmelin.anastasiadate.views.presents;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.ClientManager;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.react.ReactViewController;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;

public abstract class PresentsViewController extends ReactViewController {

    @Override
    public void onActivate() {
        super.onActivate();
        // The transient fields are refilled on every activation, before the pending purchase is
        // handled, because handlePurchase and its callbacks use them.
        _errorHandler = new BasicErrorHandler(activity());
        _presentsPaymentObserver = SharedDomains.getDomain(activity()).getService(PresentsPaymentObserver.class);
        _clientManager = SharedDomains.getDomain(activity()).getService(ClientManager.class);
        if (needToHandlePurchase) {
            handlePurchase();
            // The flag is cleared after the refresh is started, so a later activation does not
            // repeat it.
            needToHandlePurchase = false;
        }
    }

    private void handlePurchase() {
        terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(), _clientManager.refreshPurchaseInfo(activity(),
                (int code, EmptyResponse response, ErrorList errors) -> {
                    // When handleError returns false, no error was handled and the purchase counts
                    // as successful; a handled error reports a payment failure.
                    if(!_errorHandler.handleError(code, errors)) {
                        _presentsPaymentObserver.paymentSuccess();
                    } else {
                        _presentsPaymentObserver.paymentError();
                    }
                }), () -> {
            // The second callback, given to the spinner dialog, also reports a payment error.
            _presentsPaymentObserver.paymentError();
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isPaymentSucceed(requestCode, resultCode)) {
            needToHandlePurchase = true;
        } else if (isPaymentSucceed(requestCode, Activity.RESULT_OK)) {
            // A payment flow that ended otherwise, e.g. a cancelled payment, is reported as an
            // error at once; results of other screens are not payments.
            _presentsPaymentObserver.paymentError();
        }
    }

    private boolean isPaymentSucceed(int requestCode, int resultCode) {
        return (requestCode == 3 || requestCode == 4 || requestCode == 15) && resultCode == Activity.RESULT_OK;
    }

    private transient ClientManager _clientManager;
    private transient PresentsPaymentObserver _presentsPaymentObserver;
    private transient ErrorHandler _errorHandler;
    private boolean needToHandlePurchase = false;
}
