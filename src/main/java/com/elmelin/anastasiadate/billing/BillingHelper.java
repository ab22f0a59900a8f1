package com.elmelin.anastasiadate.billing;

import android.app.Activity;

import com.elmelin.anastasiadate.billing.data.Purchase;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.pair.Pair;

/**
 * Buys store products and finishes (confirms and consumes) what was bought.
 */
public interface BillingHelper {
    /**
     * The purchase is null unless the result is ok.
     */
    Operation buy(Activity activity, String skuId, String payload, Receiver<Pair<OperationResult, Purchase>> receiver);

    /**
     * Ok when every purchase was confirmed and consumed; Failed at the first that was not.
     */
    Operation finishPurchases(Receiver<OperationResult> receiver);

    /**
     * Ends the pending operations; call it when the host goes away.
     */
    void destroy();
}
