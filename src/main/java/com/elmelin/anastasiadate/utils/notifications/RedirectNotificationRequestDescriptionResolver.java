/*
 * Turns the link that a notification opened the app with into a GET request of the app's own
 * request type.
 */
package com.elmelin.anastasiadate.utils.notifications;

import android.net.Uri;

import com.elmelin.anastasiadate.dispatch.server.AnastasiaDateHttpRequestDescription;
import com.welrotec.mdtlib.http.HttpMethod;
import com.welrotec.mdtlib.http.HttpRequestDescription;

/**
 * The request a one-time login link of a notification stands for.
 */
public class RedirectNotificationRequestDescriptionResolver {
    private final Uri _uri;

    public RedirectNotificationRequestDescriptionResolver(Uri uri) {
        _uri = uri;
    }

    public HttpRequestDescription description() {
        // The whole link is the request URL, with its query included.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, _uri.toString());
    }
}
