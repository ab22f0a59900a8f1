package com.elmelin.anastasiadate.widget.dialog;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;

import java.io.Serializable;

/**
 * Remembers that the purchase screen (request 15) came back paid, and thanks the user once the
 * screen that opened it is active again.
 */
public class SuccessPurchaseHandler implements Serializable {
    private boolean _purchased;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            _purchased = true;
        }
    }

    public void processSuccessPurchaseIfNeed(Activity activity) {
        if (_purchased) {
            _purchased = false;
            DialogBuilder.showPopup(activity, R.layout.view_success_subscription_popup);
        }
    }
}
