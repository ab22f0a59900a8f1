package com.elmelin.anastasiadate.data.billing;

/**
 * The credit ("token") packages on offer.
 */
public class TokenList {
}
