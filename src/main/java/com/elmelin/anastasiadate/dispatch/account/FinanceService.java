package com.elmelin.anastasiadate.dispatch.account;

import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

/**
 * The server's side of store purchases.
 */
public class FinanceService {
    /**
     * The server credits the purchase's package once per order.
     */
    public Operation confirmPurchase(Purchase purchase, ApiReceiver<EmptyResponse> receiver) {
        // Sends the store's order id, the product id and the purchase's original JSON.
        return ApiServer.instance().confirmPurchase(purchase.googlePurchase().getOrderId(), purchase.productId(),
                purchase.googlePurchase().getOriginalJson(), null, receiver).inForeGround();
    }
}
