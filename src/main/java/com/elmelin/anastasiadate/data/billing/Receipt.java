package com.elmelin.anastasiadate.data.billing;

/**
 * A mall receipt.
 */
public class Receipt {
}
