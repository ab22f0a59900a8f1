/*
 * Base controller for screens that sell credit packages through Google Play billing. onActivate
 * builds a billing helper from the domain's finance service, and onDeactivate destroys it, so
 * purchase and consume calls need the controller to be active. purchase runs the buy flow behind a
 * blocking spinner. On success it records the order with the tracker, posts a purchase event, and
 * starts a retryable step. That step first finishes the purchases and, only if that succeeds,
 * refreshes purchase info on the server, then runs the pending credited action or the success
 * hook. Subclasses supply the token map, the chosen package and the success and failure hooks.
 */
package com.elmelin.anastasiadate.views.purchase;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.billing.BaseBillingHelper;
import com.elmelin.anastasiadate.billing.BillingHelper;
import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.ClientManager;
import com.elmelin.anastasiadate.dispatch.account.FinanceService;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.widget.AnastasiaDateBillingHelper;
import com.elmelin.anastasiadate.functional.Action;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.TokensUtils;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.welrotec.mdtlib.functional.Maybe;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.pair.Pair;
import com.welrotec.mdtlib.views.interfaces.AppView;

import de.greenrobot.event.EventBus;

import java.util.Map;

public abstract class BasicPaymentViewController<ViewType extends AppView>
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, ViewType> {
    /**
     * Set in onActivate and nulled in onDeactivate, so it is null outside the active period.
     */
    protected transient BillingHelper _billingHelper;

    /**
     * Pending one-shot action: it is cleared after its first run, so later successful purchases
     * reach onGooglePlayPaymentSuccess instead.
     */
    protected Action _afterAccountCreditedAction;
    protected final PaymentType _paymentType;

    public BasicPaymentViewController(PaymentType paymentType, Action afterAccountCreditedAction) {
        _afterAccountCreditedAction = afterAccountCreditedAction;
        _paymentType = paymentType;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        FinanceService billingService = SharedDomains.getDomain(activity()).getService(FinanceService.class);
        // A new helper is built on every activation, using the provider below to map purchases to
        // credit packages.
        _billingHelper = new AnastasiaDateBillingHelper(activity(), tokenProvider(), billingService);
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        // This requires onActivate to have run first; otherwise the field is null here.
        _billingHelper.destroy();
        _billingHelper = null;
    }

    /**
     * Resolves a completed purchase to its credits package by looking up its product id in the
     * subclass's tokens(). The no-argument variant always returns null.
     */
    private BaseBillingHelper.DataProvider tokenProvider() {
        return new BaseBillingHelper.DataProvider<CreditsPackage>() {
            @Override
            public Maybe<CreditsPackage> getPurchaseDescription(Purchase purchase) {
                return TokensUtils.getTokenByProductId(purchase.productId(), tokens());
            }

            @Override
            public CreditsPackage getPurchaseDescription() {
                return null;
            }
        };
    }

    /**
     * Returns the helper's buy operation wrapped so that a blocking spinner shows while it runs;
     * skuId and payload go to the helper unchanged.
     */
    protected Operation purchase(String skuId, String payload) {
        log("Purchase started...");
        return BlockingSpinnerWaitDialog.withOperation(activity(),
                _billingHelper.buy(activity(), skuId, payload, new Receiver<Pair<OperationResult, Purchase>>() {
                    @Override
                    public void receive(Pair<OperationResult, Purchase> pair) {
                        OperationResult res = pair.first;
                        // Only a successful result leads to tracking, the event and consumption;
                        // any other result is just logged.
                        if (res.isOk()) {
                            Purchase purchase = pair.second;
                            MobileTracker mobileTracker = SharedDomains.getDomain(activity())
                                    .getService(MobileTracker.class);
                            // chosenToken() is read when the result arrives, so the subclass must
                            // still hold the selected package at that point.
                            mobileTracker.trackPurchase(chosenToken(), purchase.googlePurchase().getOrderId(),
                                    "google", _paymentType, false);

                            // The event carries the current user's id as a string, together with
                            // the payment type, package and the store name "google".
                            EventBus.getDefault().post(new com.elmelin.anastasiadate.events.Purchase(String.valueOf(SharedDomains.getDomain(DateApplication.getContext()).getService(
                                    AuthManager.class).currentUser().id()), _paymentType, chosenToken(), "google"));

                            // Consumption and the server refresh are handed to the base
                            // controller's performRetryable rather than run directly.
                            performRetryable(new UpdateAndConsumeProducts());
                        }

                        log("Purchase result: " + res.toString());
                    }
                }));
    }

    /**
     * The callback runs whatever the server answers, since the result and the error list are
     * ignored; onCompleted may be null.
     */
    protected Operation updateProducts(final Runnable onCompleted) {
        ClientManager clientService = SharedDomains.getDomain(activity()).getService(ClientManager.class);
        return clientService.refreshPurchaseInfo(activity(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int envelopeId, EmptyResponse result, ErrorList errors) {
                if (onCompleted != null) {
                    onCompleted.run();
                }
            }
        });
    }

    /**
     * Maps the billing result to the app-level Success or Fail. On failure the receiver is told
     * first, and then onGooglePlayBillingFailed is called.
     */
    protected Operation consumePurchases(final Receiver<com.elmelin.anastasiadate.data.OperationResult> resultReceiver) {
        return _billingHelper.finishPurchases(new Receiver<OperationResult>() {
            @Override
            public void receive(OperationResult result) {
                log("consumePurchases result: " + result.toString());
                if (result.isBillingSuccess()) {
                    resultReceiver.receive(com.elmelin.anastasiadate.data.OperationResult.Success);
                } else {
                    resultReceiver.receive(com.elmelin.anastasiadate.data.OperationResult.Fail);
                    onGooglePlayBillingFailed();
                }
            }
        });
    }

    /**
     * The map is passed to TokensUtils.getTokenByProductId when resolving a purchase's product id.
     */
    public abstract Map tokens();

    public abstract void onGooglePlayBillingFailed();

    public abstract void onGooglePlayPaymentSuccess();

    public abstract CreditsPackage chosenToken();

    /**
     * Chains consumption and then the purchase-info refresh inside one composite operation, so a
     * single spinner covers both steps.
     */
    private class UpdateAndConsumeProducts implements RetryableOperation {
        @Override
        public Operation perform() {
            final CompositeOperation updateAndConsumeOp = BlockingSpinnerWaitDialog.withOperation(activity(),
                    new CompositeOperation());

            final Runnable onUpdateProducts = new Runnable() {
                @Override
                public void run() {
                    // The credited action takes priority over the success hook and is nulled so it
                    // fires only once.
                    if (_afterAccountCreditedAction != null) {
                        _afterAccountCreditedAction.doIt(activity(), null);
                        _afterAccountCreditedAction = null;
                    } else {
                        onGooglePlayPaymentSuccess();
                    }
                }
            };

            final Receiver<com.elmelin.anastasiadate.data.OperationResult> onConsume = new
                    Receiver<com.elmelin.anastasiadate.data.OperationResult>() {
                        @Override
                        public void receive(com.elmelin.anastasiadate.data.OperationResult
                                                    consumeResult) {
                            log("PurchaseConsume onConsume result: " + consumeResult.toString());
                            // On Fail nothing else starts, so neither the refresh nor the success
                            // hook runs.
                            if (consumeResult == com.elmelin.anastasiadate.data.OperationResult
                                    .Success) {
                                // This replaces the composite's child with the refresh, so the
                                // same returned operation now tracks the second step.
                                updateAndConsumeOp.setSlave(updateProducts(onUpdateProducts));
                            }
                        }
                    };

            // Consumption is started first; the refresh is only started from onConsume after it
            // succeeds.
            updateAndConsumeOp.setSlave(consumePurchases(onConsume));

            log("PurchaseConsume started...");
            return updateAndConsumeOp;
        }
    }

    private void log(final String message) {
    }
}
