package com.elmelin.anastasiadate.data.billing;

/**
 * A card payment (body of ApiServer.purchase).
 */
public class PurchaseByCardRequest {
}
