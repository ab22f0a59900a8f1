package com.elmelin.anastasiadate.utils.notifications;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * What opened the app: a deep link, possibly from a push, whose link may log the member in.
 */
public class RedirectedNotification implements Serializable {
    public static final String EXTRA_FROM_PUSH = "EXTRA_FROM_PUSH";

    /**
     * Kept as a String because Uri is not Serializable, while this class is.
     */
    private final String _uri;
    private final boolean _fromPush;

    public RedirectedNotification(Intent intent) {
        // A null intent or an intent without data leaves the URI null. A null intent also means
        // not from a push.
        final Uri uri = intent == null ? null : intent.getData();
        _uri = uri == null ? null : uri.toString();
        _fromPush = intent != null && intent.getBooleanExtra(EXTRA_FROM_PUSH, false);
    }

    public Uri uri() {
        // The URI is parsed anew on each call.
        return _uri == null ? null : Uri.parse(_uri);
    }

    /**
     * A push's link carries a one-time login.
     */
    public boolean shouldAuthThroughURL() {
        return _fromPush;
    }
}
