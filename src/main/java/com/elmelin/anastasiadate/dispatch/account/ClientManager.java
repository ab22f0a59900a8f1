package com.elmelin.anastasiadate.dispatch.account;

import android.app.Activity;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.billing.AccountInfo;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

/**
 * The client's account as the server keeps it.
 */
public class ClientManager {
    /**
     * Re-reads the account after a purchase; the receiver hears the server's answer.
     */
    public Operation refreshPurchaseInfo(Activity activity, final ApiReceiver<EmptyResponse> receiver) {
        return ApiServer.instance().getAccountInfo(new ApiReceiver<AccountInfo>() {
            @Override
            public void receive(int code, AccountInfo info, ErrorList errors) {
                // The account details are dropped. The receiver gets an empty response when the
                // server sent an account, and null otherwise.
                receiver.receive(code, info == null ? null : new EmptyResponse(), errors);
            }
        }).inForeGround();
    }
}
