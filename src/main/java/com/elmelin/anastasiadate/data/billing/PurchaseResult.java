package com.elmelin.anastasiadate.data.billing;

/**
 * The answer to a purchase of a product.
 */
public class PurchaseResult {
}
