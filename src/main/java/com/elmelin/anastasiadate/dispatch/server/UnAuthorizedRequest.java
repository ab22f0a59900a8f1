/*
 * Wraps a request description that is sent without a session, together with the receiver for its
 * answer and the type the answer is read as; execute() passes both to the inherited perform and
 * returns the operation it gives.
 */
package com.elmelin.anastasiadate.dispatch.server;

import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.operation.Operation;

import java.lang.reflect.Type;

/**
 * A request that needs no session (login, configuration, dictionaries, ...).
 */
public class UnAuthorizedRequest<T> extends Request {
    private final ApiReceiver<T> _receiver;
    private final Type _type;

    public UnAuthorizedRequest(HttpRequestDescription description, ApiReceiver<T> receiver, Type type) {
        super(description);
        _receiver = receiver;
        _type = type;
    }

    @Override
    public Operation execute() {
        return perform(_receiver, _type);
    }
}
