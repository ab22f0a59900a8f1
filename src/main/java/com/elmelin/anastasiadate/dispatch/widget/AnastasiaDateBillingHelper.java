/*
 * Extends the shared billing helper with the app's own purchase confirmation and failure message.
 * buy wraps the caller's receiver: a result that is not OK first shows the failed-subscription
 * popup on the helper's activity, and the result is then passed on unchanged. confirm sends the
 * purchase to the finance service and reports true only for status 200.
 */
package com.elmelin.anastasiadate.dispatch.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.billing.BaseBillingHelper;
import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.account.FinanceService;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.pair.Pair;

/**
 * The app's billing: purchases are confirmed with the finance service, and a purchase that did
 * not go through is told to the user.
 */
public class AnastasiaDateBillingHelper extends BaseBillingHelper {
    /**
     * The activity given at construction; the failure popup is shown here, not on the activity
     * passed to buy.
     */
    private final Activity _activity;
    private final FinanceService _financeService;

    public AnastasiaDateBillingHelper(Activity activity, DataProvider dataProvider, FinanceService financeService) {
        super(dataProvider);
        _activity = activity;
        _financeService = financeService;
    }

    /**
     * Shows the layout as a message with an OK button.
     */
    public static void showPopup(Activity activity, int layoutResId) {
        // DialogBuilder builds the dialog from the layout. The positive button is added with a
        // null listener, so tapping OK only dismisses the dialog.
        final AlertDialog popup = DialogBuilder.create(activity, layoutResId);
        popup.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
        popup.show();
    }

    @Override
    public Operation buy(Activity activity, String skuId, String payload,
                         final Receiver<Pair<OperationResult, Purchase>> receiver) {
        return super.buy(activity, skuId, payload, new Receiver<Pair<OperationResult, Purchase>>() {
            @Override
            public void receive(Pair<OperationResult, Purchase> result) {
                // The popup is shown before the caller hears the result, and the caller gets the
                // result whether it succeeded or failed.
                if (!result.first.isOk()) {
                    showPopup(_activity, R.layout.view_fail_subscription_popup);
                }
                receiver.receive(result);
            }
        });
    }

    @Override
    protected Operation confirm(Purchase purchase, final Receiver<Boolean> onConfirmed) {
        return _financeService.confirmPurchase(purchase, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // Any code other than 200, including 201 or 0, counts as not confirmed; the body
                // and the errors are ignored.
                onConfirmed.receive(code == 200);
            }
        });
    }
}
