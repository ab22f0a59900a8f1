package com.elmelin.anastasiadate.dispatch.server;

/**
 * An API callback that also takes the failures that happen outside HTTP (sign-in SDKs, missing
 * e-mail, ...).
 */
public interface ApiContinuation<T> extends ApiReceiver<T> {
    /**
     * For failures that carry no HTTP status or body.
     */
    void catchException(Throwable exception);
}
