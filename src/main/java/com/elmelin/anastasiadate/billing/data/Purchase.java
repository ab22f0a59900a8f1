/*
 * Wraps one store order. The product id is read from it, and googlePurchase hands the same order
 * back for consuming.
 */
package com.elmelin.anastasiadate.billing.data;

import com.elmelin.anastasiadate.stubs.StubStore;

/**
 * One purchase the store made.
 */
public class Purchase {
    private final StubStore.Order _order;

    public Purchase(StubStore.Order order) {
        _order = order;
    }

    public String productId() {
        return _order.getProductId();
    }

    public StubStore.Order googlePurchase() {
        return _order;
    }
}
