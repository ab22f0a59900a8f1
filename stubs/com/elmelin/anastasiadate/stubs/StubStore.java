package com.elmelin.anastasiadate.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the store's in-app billing service (Google Play billing), which can't run here.
 * It answers unpaid: a purchase flow ends with no purchase unless a test's own call to
 * setPurchase paid for that product first. A bought item stays owned until it is consumed.
 */
public final class StubStore {
    /** One order the store made. */
    public static final class Order {
        private final String _orderId = "GPA." + UUID.randomUUID();
        private final String _token = UUID.randomUUID().toString();
        private final String _productId;

        Order(String productId) {
            _productId = productId;
        }

        public String getOrderId() {
            return _orderId;
        }

        public String getProductId() {
            return _productId;
        }

        public String getPurchaseToken() {
            return _token;
        }

        public String getOriginalJson() {
            return "{\"orderId\":\"" + _orderId + "\",\"productId\":\"" + _productId
                    + "\",\"purchaseToken\":\"" + _token + "\"}";
        }
    }

    private static final List<String> _paid = new ArrayList<>();
    private static final List<Order> _owned = new ArrayList<>();

    private StubStore() {
    }

    /** Pays for the next purchase flow of the product. */
    public static synchronized void setPurchase(String productId) {
        _paid.add(productId);
    }

    /** The purchase flow: the new order, or null when nothing was paid. */
    public static synchronized Order buy(String productId) {
        if (!_paid.remove(productId)) {
            return null;
        }
        final Order order = new Order(productId);
        _owned.add(order);
        return order;
    }

    public static synchronized List<Order> owned() {
        return new ArrayList<>(_owned);
    }

    /** What the store tells a server checking a receipt: whether it sold and still holds that order. */
    public static synchronized boolean verify(String orderId, String productId, String token) {
        for (Order order : _owned) {
            if (order._orderId.equals(orderId) && order._productId.equals(productId) && order._token.equals(token)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean consume(Order order) {
        return _owned.remove(order);
    }

    public static synchronized void reset() {
        _paid.clear();
        _owned.clear();
    }
}
