package com.elmelin.anastasiadate.utils.tracker;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;

import io.jaltedex.dmp.JalteDexDmp;

/**
 * The app's analytics events.
 */
public class MobileTracker {
    public void trackPurchase(CreditsPackage creditsPackage, String orderId, String store, PaymentType paymentType,
                              boolean renewal) {
        JalteDexDmp.getInstance().trackPurchase(creditsPackage.productId(), orderId, creditsPackage.price(),
                creditsPackage.currency());
    }
}
