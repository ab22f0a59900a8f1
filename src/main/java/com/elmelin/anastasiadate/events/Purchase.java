/*
 * An immutable event record of a store sale: the user's id, how it was paid, the credits package
 * bought, and the store's name as a string.
 */
package com.elmelin.anastasiadate.events;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;

/**
 * Posted when the store sold a package.
 */
public class Purchase {
    public final String userId;
    public final PaymentType paymentType;
    public final CreditsPackage creditsPackage;
    public final String store;

    public Purchase(String userId, PaymentType paymentType, CreditsPackage creditsPackage, String store) {
        this.userId = userId;
        this.paymentType = paymentType;
        this.creditsPackage = creditsPackage;
        this.store = store;
    }
}
