package com.elmelin.anastasiadate.data.billing;

/**
 * The order a mall receipt is asked for.
 */
public class MallReceiptRequest {
}
