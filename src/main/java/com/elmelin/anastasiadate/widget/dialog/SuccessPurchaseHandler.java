package com.elmelin.anastasiadate.widget.dialog;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.dispatch.widget.AnastasiaDateBillingHelper;
import com.elmelin.anastasiadate.utils.NavigationUtils;

import java.io.Serializable;

/**
 * Remembers that the purchase screen came back paid, and thanks the user once the screen that
 * opened it is active again.
 */
public class SuccessPurchaseHandler implements Serializable {
    /**
     * Part of the serialized state.
     */
    private boolean _purchased;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests or a cancelled purchase leave the flag as it was.
        if (requestCode == NavigationUtils.PURCHASE_REQUEST && resultCode == Activity.RESULT_OK) {
            _purchased = true;
        }
    }

    public void processSuccessPurchaseIfNeed(Activity activity) {
        if (_purchased) {
            // Cleared before the popup is shown, so each purchase is thanked once even if this
            // runs on every resume.
            _purchased = false;
            AnastasiaDateBillingHelper.showPopup(activity, R.layout.view_success_subscription_popup);
        }
    }
}
