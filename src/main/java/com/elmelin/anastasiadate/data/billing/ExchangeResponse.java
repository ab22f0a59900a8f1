package com.elmelin.anastasiadate.data.billing;

/**
 * The answer to a mall receipt exchange.
 */
public class ExchangeResponse {
}
