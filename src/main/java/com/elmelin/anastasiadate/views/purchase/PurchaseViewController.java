/*
 * Controller for the credit purchase screen, built on BasicPaymentViewController. On activation it
 * does one of three things: it retries a request once the reload screen has answered, it closes
 * the screen if the reload was cancelled, or it loads the packages when none are held yet.
 * Packages are kept by product id in insertion order. They go to the view as a fresh list and to
 * the base class as tokens. A tap records the chosen package and starts a purchase for the current
 * user's id.
 */
package com.elmelin.anastasiadate.views.purchase;

import android.app.Activity;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.billing.TokenList;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.widget.AnastasiaDateBillingHelper;
import com.elmelin.anastasiadate.functional.Action;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.welrotec.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The credit packages on sale, with the reason the screen was opened. Once the bought credits are
 * on the account the screen closes with RESULT_OK (or runs its follow-up action instead).
 */
public class PurchaseViewController extends BasicPaymentViewController<PurchaseView> {
    private final String _message;
    /**
     * Keyed by product id, so a reload overwrites packages instead of adding copies; LinkedHashMap
     * keeps the server's order for the list.
     */
    private final LinkedHashMap<String, CreditsPackage> _tokens = new LinkedHashMap<>();
    private CreditsPackage _chosenToken;

    public PurchaseViewController(String message, Action afterAccountCreditedAction) {
        super(PaymentType.Credits, afterAccountCreditedAction);
        _message = message;
    }

    @Override
    protected PurchaseView spawnView() {
        return new PurchaseView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Order matters: a pending retry comes first, then a cancelled reload closes the screen. A
        // first load happens only when the map is empty, so coming back to the screen does not
        // fetch packages already held.
        if (hasOperationToRetry()) {
            performRetryOperation();
        } else if (isReloadCancelled()) {
            activity().finish();
        } else if (_tokens.isEmpty()) {
            performRetryable(new LoadPackages());
        }
    }

    public String message() {
        return _message;
    }

    public ArrayList<CreditsPackage> packages() {
        // A new list on each call; the map itself stays owned here.
        return new ArrayList<>(_tokens.values());
    }

    public void onPackageClick(CreditsPackage creditsPackage) {
        // Set before purchase starts, so chosenToken returns this package from then on.
        _chosenToken = creditsPackage;
        purchase(creditsPackage.productId(), String.valueOf(AuthManager.instance().currentUser().id()));
    }

    @Override
    public Map tokens() {
        return _tokens;
    }

    @Override
    public CreditsPackage chosenToken() {
        return _chosenToken;
    }

    @Override
    public void onGooglePlayBillingFailed() {
        AnastasiaDateBillingHelper.showPopup(activity(), R.layout.view_fail_subscription_popup);
    }

    @Override
    public void onGooglePlayPaymentSuccess() {
        activity().setResult(Activity.RESULT_OK);
        activity().finish();
    }

    private class LoadPackages implements RetryableOperation {
        @Override
        public Operation perform() {
            // performRetryable stores the returned Operation, so a lost connection can open the
            // reload screen and later rerun this same LoadPackages.
            return ApiServer.instance().getTokens(ConfigurationManager.instance(), new ApiReceiver<TokenList>() {
                @Override
                public void receive(int code, TokenList list, ErrorList errors) {
                    // Only when handleError has not taken the response are the packages put by
                    // product id and the view refreshed.
                    if (!handleError(code, errors)) {
                        for (CreditsPackage creditsPackage : list.packages()) {
                            _tokens.put(creditsPackage.productId(), creditsPackage);
                        }
                        view().showPackages();
                    }
                }
            }).inForeGround();
        }
    }
}
