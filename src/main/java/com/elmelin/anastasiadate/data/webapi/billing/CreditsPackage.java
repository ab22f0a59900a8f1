package com.elmelin.anastasiadate.data.webapi.billing;

import java.io.Serializable;

/**
 * A package of credits the store sells under its product id.
 */
public class CreditsPackage implements Serializable {
    private String _productId;
    private int _credits;
    /**
     * The price is a double in the given currency; nothing here rounds it.
     */
    private double _price;
    private String _currency;

    public String productId() {
        return _productId;
    }

    public int credits() {
        return _credits;
    }

    public double price() {
        return _price;
    }

    public String currency() {
        return _currency;
    }
}
