package com.elmelin.anastasiadate.dispatch.authorization;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.welrotec.mdtlib.operation.CompositeOperation;

/**
 * Logs in with a Google account's id token; 403 when no member is linked to the account.
 */
public class LoginWithGoogleOperation extends CompositeOperation {
    public LoginWithGoogleOperation(GoogleAccount account, SharedDomains.Domain domain,
                                    ApiContinuation<EmptyResponse> continuation) {
        // The login call is given "google" as the provider and the account's id token. The
        // continuation hears the server's answer.
        setSlave(domain.getService(AuthManager.class).loginWithProvider("google", account.idToken(), continuation));
    }
}
