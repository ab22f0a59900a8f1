package com.elmelin.anastasiadate.dispatch.server;

import com.welrotec.mdtlib.http.HttpMethod;
import com.welrotec.mdtlib.http.HttpRequestDescription;

/**
 * A request with the app's standard headers: its user agent and, once logged in, the session.
 */
public class AnastasiaDateHttpRequestDescription extends HttpRequestDescription {
    public AnastasiaDateHttpRequestDescription(HttpMethod method, String url) {
        super(method, url);
        addHttpHeader("User-Agent", ApiServer.userAgent());
        // Adds the session current at construction; when logged out, no session header is added.
        AuthManager.instance().authorize(this);
    }
}
