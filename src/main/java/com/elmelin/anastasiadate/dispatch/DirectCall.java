/*
 * Runs the steps before a paid direct phone call as a chain of asynchronous requests, where each
 * callback installs the next request as this composite's slave. The chain starts in the
 * constructor with the auto-buy settings. If auto-buy is on, it goes straight to the toll-free
 * number; otherwise it loads the balance and the call price, then either continues or opens the
 * purchase screen. Once it has a number, it requests a call token and dials the number joined with
 * the token. The balance, price and number are kept in fields between steps.
 */
package com.elmelin.anastasiadate.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.billing.AccountInfo;
import com.elmelin.anastasiadate.data.dto.DirectCallToken;
import com.elmelin.anastasiadate.data.webapi.billing.AutoBuySettings;
import com.elmelin.anastasiadate.dispatch.account.BillingApiManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.PhoneCall;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;

public class DirectCall extends CompositeOperation {
    private final Context _context;
    private final long _clientId;
    private final long _ladyId;

    private final ApiServer _server;
    private final ErrorHandler _errorHandler;

    /**
     * _price and _credits are each set only on the balance-check path and are compared in
     * processPrices; the auto-buy path never reads them.
     */
    private long _price;
    private long _credits;
    private String _tollFreeNumber;

    private ApiReceiver _onApplicationConfiguration = new ApiReceiver<ApplicationConfiguration>() {
        @Override
        public void receive(int code, ApplicationConfiguration configuration, ErrorList errorList) {
            // Any status other than 200 ends the chain here without calling the error handler.
            if (code == 200) {
                _price = configuration.directCallPrice();
                processPrices();
            }
        }
    };

    private final Receiver<Integer> _balanceStateReceiver = new Receiver<Integer>() {
        @Override
        public void receive(Integer value) {
            _credits = value;
            processCreditsCount();
        }
    };
    private final ApiReceiver _accountReceiver = new ApiReceiver<AccountInfo>() {
        @Override
        public void receive(int code, AccountInfo data, ErrorList errors) {
            // The balance is processed only when the error handler reports that the response was
            // not handled as an error; otherwise the chain stops.
            if (!_errorHandler.handleError(code, errors)) {
                processBalanceState(data);
            }
        }
    };
    private final ApiReceiver _onProfileSettings = new ApiReceiver<AutoBuySettings>() {
        @Override
        public void receive(int code, AutoBuySettings settings, ErrorList errors) {
            // Auto-buy counts as on only for a 200 response whose enabled setting is both present
            // and true. Every other outcome, failed requests included, falls back to checking the
            // balance.
            if (code == 200 && settings != null && settings.enabled().isValue() && settings.enabled().value()) {
                onHaveEnoughCredits();
            } else {
                setSlave(getAccountState());
            }
        }
    };

    private final Receiver<String> _onNumberReceived = new Receiver<String>() {
        @Override
        public void receive(String number) {
            // A null or empty number repeats the step with a fresh UpdateTollFreeNumber, so a
            // token is requested only after a number has been stored.
            if (!TextUtils.isEmpty(number)) {
                _tollFreeNumber = number;
                setSlave(getToken(_onTokenReceived));
            } else {
                setSlave(updateTollFreeNumber());
            }
        }
    };

    private final Receiver<String> _onTokenReceived = new Receiver<String>() {
        @Override
        public void receive(String token) {
            processToken(token);
        }
    };

    public DirectCall(Context context, long myId, long ladyId, ErrorHandler errorHandler, ApiServer apiServer) {
        _context = context;
        _clientId = myId;
        _ladyId = ladyId;
        _server = apiServer;
        _errorHandler = errorHandler;
        setSlave(checkAutoBuy());
    }

    private Operation checkAutoBuy() {
        return SharedDomains.getDomain(_context).getService(BillingApiManager.class)
                .getAutoBuySettings(_onProfileSettings);
    }

    private Operation getAccountState() {
        return SharedDomains.getDomain(_context).getService(BillingApiManager.class)
                .getClientBalance(_accountReceiver);
    }

    private void processBalanceState(AccountInfo state) {
        // A null account counts as zero credits, so the flow continues only if the price turns out
        // to be zero or less; otherwise it ends at the purchase screen.
        if (state == null) {
            _balanceStateReceiver.receive(0);
        } else {
            _balanceStateReceiver.receive(state.tokens());
        }
    }

    private void processCreditsCount() {
        setSlave(getDirectCallPrice());
    }

    private Operation getDirectCallPrice() {
        return _server.getApplicationConfiguration(_onApplicationConfiguration).inForeGround();
    }

    private void onHaveEnoughCredits() {
        setSlave(updateTollFreeNumber());
    }

    private void processToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            makeCall(generatePhoneNumber(token));
        }
    }

    /**
     * Joins the plus sign, the toll-free number, an encoded comma pause and the token, then ends
     * with a hash. Every hash is percent-encoded, including any inside the number or token.
     * Example: number 800 and token 42 give %2B800%2C42%23.
     */
    private String generatePhoneNumber(String code) {
        String tollFree = _tollFreeNumber;
        String hash = Uri.encode("#");
        String pause = Uri.encode(String.valueOf(','));
        return (Uri.encode("+") + tollFree + pause + code + "#").replace("#", hash);
    }

    private void makeCall(String number) {
        try {
            new PhoneCall(_context, _clientId, _ladyId, number);
        } catch (IllegalAccessException ignored) {
            new AlertDialog.Builder(_context)
                    .setMessage("To use Direct Call please install standard dialer application")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    private Operation getToken(final Receiver receiver) {
        return _server.getDirectCallToken(new ApiReceiver<DirectCallToken>() {
                    @Override
                    public void receive(int code, DirectCallToken callToken, ErrorList errors) {
                        // Success means status 201 with a non-empty token; any other result goes
                        // to the error handler and ends the chain.
                        if (code == 201 && callToken != null && !TextUtils.isEmpty(callToken.token())) {
                            receiver.receive(callToken.token());
                        } else {
                            _errorHandler.handleError(code, errors);
                        }
                    }
                },
                _clientId, _ladyId).inForeGround();
    }

    private void goToPurchaseCredits() {
        // The context is cast to Activity, so DirectCall must be created with an Activity or this
        // throws ClassCastException.
        NavigationUtils.goToPurchaseScreen((Activity)_context, new DirectCallAction(_ladyId, _clientId), R.string.direct_call_purchase_credits_banner_text);
    }

    private void processPrices() {
        // Equal amounts are enough: 10 credits against a price of 10 proceed, while 9 credits open
        // the purchase screen.
        if (_credits >= _price) {
            onHaveEnoughCredits();
        } else {
            goToPurchaseCredits();
        }
    }

    private Operation updateTollFreeNumber() {
        return new UpdateTollFreeNumber(_onNumberReceived, _errorHandler);
    }
}
