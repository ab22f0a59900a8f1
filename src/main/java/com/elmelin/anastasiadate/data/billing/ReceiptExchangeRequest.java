package com.elmelin.anastasiadate.data.billing;

/**
 * The receipt to exchange in the mall.
 */
public class ReceiptExchangeRequest {
}
