package com.elmelin.anastasiadate.utils;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.welrotec.mdtlib.functional.Maybe;

import java.util.Map;

public final class TokensUtils {
    private TokensUtils() {
    }

    /**
     * The package sold under the product id, from a product id to package map.
     */
    public static Maybe<CreditsPackage> getTokenByProductId(String productId, Map tokens) {
        // The map is raw. A missing key or a null value gives nothing; a value that is not a
        // CreditsPackage makes the cast throw.
        final Object token = tokens.get(productId);
        return token == null ? Maybe.<CreditsPackage>nothing() : Maybe.value((CreditsPackage) token);
    }
}
