/*
 * Sends a request on the logged-in member's behalf, adding the session header just before the
 * request goes out.
 */
package com.elmelin.anastasiadate.dispatch.server;

import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.operation.Operation;

import java.lang.reflect.Type;

/**
 * A request of the logged-in member: it carries the session current when it is sent.
 */
public class AuthorizedRequest<T> extends Request {
    private final ApiReceiver<T> _receiver;
    private final Type _type;

    public AuthorizedRequest(HttpRequestDescription description, ApiReceiver<T> receiver, Type type) {
        super(description);
        _receiver = receiver;
        _type = type;
    }

    @Override
    public Operation execute() {
        return execute(_receiver, _type);
    }

    Operation execute(ApiReceiver<T> apiReceiver, Type type) {
        // Authorizing at send time picks up a session started after the description was built;
        // when logged out nothing is added.
        AuthManager.instance().authorize(description());
        // Parses into the Type given at construction instead of reading it from the receiver's
        // class.
        return perform(apiReceiver, type);
    }
}
