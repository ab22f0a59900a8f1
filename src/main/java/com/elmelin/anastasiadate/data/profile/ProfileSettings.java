/*
 * Carries the client's auto-buy settings; the field stays null if the loaded data lacks it.
 */
package com.elmelin.anastasiadate.data.profile;

import com.elmelin.anastasiadate.data.webapi.billing.AutoBuySettings;

/**
 * The client's profile settings.
 */
public class ProfileSettings {
    private AutoBuySettings _autoBuy;

    public AutoBuySettings autoBuy() {
        return _autoBuy;
    }
}
