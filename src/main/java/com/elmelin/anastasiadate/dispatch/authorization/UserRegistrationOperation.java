/*
 * Chains registration and login into one composite operation, with the login starting from inside
 * the registration's callback.
 */
package com.elmelin.anastasiadate.dispatch.authorization;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.welrotec.mdtlib.operation.CompositeOperation;

/**
 * Registers a member, then logs in with the same e-mail and password. The receiver gets the
 * refused registration, or else the login's answer.
 */
public class UserRegistrationOperation extends CompositeOperation {
    public UserRegistrationOperation(final String email, String firstName, final String password,
                                     SharedDomains.Domain domain, String method,
                                     final ApiReceiver<EmptyResponse> receiver) {
        final AuthManager authManager = domain.getService(AuthManager.class);
        setSlave(authManager.register(email, firstName, password, method, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // Only code 200 counts as success. Any other code, even another 2xx, goes to the
                // receiver with the registration's data and errors.
                if (code == 200) {
                    // The caller's receiver is handed straight to the login, and the operation's
                    // slave becomes the login request.
                    setSlave(authManager.login(email, password, receiver));
                } else {
                    receiver.receive(code, data, errors);
                }
            }
        }));
    }
}
