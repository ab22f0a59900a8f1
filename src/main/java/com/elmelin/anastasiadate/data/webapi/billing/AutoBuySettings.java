package com.elmelin.anastasiadate.data.webapi.billing;

import com.welrotec.mdtlib.functional.Maybe;

/**
 * Whether credits are bought by themselves when a paid service needs them; unset when the client
 * never chose.
 */
public class AutoBuySettings {
    private Boolean _enabled;

    public Maybe<Boolean> enabled() {
        // Null maps to nothing, so "never chose" stays apart from an explicit false.
        return _enabled == null ? Maybe.<Boolean>nothing() : Maybe.value(_enabled);
    }
}
