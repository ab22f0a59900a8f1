package com.elmelin.anastasiadate.dispatch.authorization;

import android.text.TextUtils;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookEmptyEmailExecption;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.welrotec.mdtlib.operation.CompositeOperation;

/**
 * Logs in with a Facebook token; 403 when no member is linked to the Facebook account. A profile
 * without an e-mail fails with FacebookEmptyEmailExecption before the server is asked.
 */
public class LoginWithFacebookOperation extends CompositeOperation {
    public LoginWithFacebookOperation(String facebookToken, SharedDomains.Domain domain,
                                      ApiContinuation<EmptyResponse> continuation) {
        // FacebookManager is asked for the e-mail before any login request, so a null or empty
        // e-mail never reaches the server.
        if (TextUtils.isEmpty(domain.getService(FacebookManager.class).profileEmail(facebookToken))) {
            // No request runs. The continuation gets the exception instead of a server answer.
            setSlave(null);
            continuation.catchException(new FacebookEmptyEmailExecption());
            return;
        }
        // "facebook" is the provider name the login call is given with the token.
        setSlave(domain.getService(AuthManager.class).loginWithProvider("facebook", facebookToken, continuation));
    }
}
