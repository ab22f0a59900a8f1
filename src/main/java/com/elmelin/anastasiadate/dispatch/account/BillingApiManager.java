/*
 * Wraps two server calls in foreground operations. The auto-buy settings are read from the profile
 * settings call, and the balance call goes straight to the caller's receiver.
 */
package com.elmelin.anastasiadate.dispatch.account;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.billing.AccountInfo;
import com.elmelin.anastasiadate.data.profile.ProfileSettings;
import com.elmelin.anastasiadate.data.webapi.billing.AutoBuySettings;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

/**
 * The client's balance and auto-buy choice.
 */
public class BillingApiManager {
    /**
     * The settings are those of the client's profile settings.
     */
    public Operation getAutoBuySettings(final ApiReceiver<AutoBuySettings> receiver) {
        return ApiServer.instance().getProfileSettings(new ApiReceiver<ProfileSettings>() {
            @Override
            public void receive(int code, ProfileSettings settings, ErrorList errors) {
                // Code and errors pass through unchanged; only the payload is narrowed, and it is
                // null when no settings came back.
                receiver.receive(code, settings == null ? null : settings.autoBuy(), errors);
            }
        }).inForeGround();
    }

    public Operation getClientBalance(ApiReceiver<AccountInfo> receiver) {
        return ApiServer.instance().getAccountInfo(receiver).inForeGround();
    }
}
