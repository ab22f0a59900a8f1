/*
 * Holds the credit packages on offer. The field starts as an empty list, and packages() returns
 * that list itself, not a copy.
 */
package com.elmelin.anastasiadate.data.billing;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The credit ("token") packages on offer.
 */
public class TokenList {
    private List<CreditsPackage> _packages = new ArrayList<>();

    public List<CreditsPackage> packages() {
        return _packages;
    }
}
