package com.elmelin.anastasiadate.dispatch.server;

import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * A parsed body together with the response headers, for the calls that read a header. Header
 * names are case-insensitive, so they are given in one spelling: "x-token" reads "X-Token".
 */
public class ResponseWithHeaders<T> {
    private final Header[] _headers;
    private final T _data;

    ResponseWithHeaders(Header[] headers, T data) {
        _headers = new Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            final StringBuilder name = new StringBuilder();
            // The limit of -1 keeps empty parts, so "x--a" becomes "X--A" rather than losing a
            // dash.
            for (String part : headers[i].getName().split("-", -1)) {
                name.append(name.length() == 0 ? "" : "-").append(part.isEmpty() ? ""
                        : part.substring(0, 1).toUpperCase(Locale.US) + part.substring(1).toLowerCase(Locale.US));
            }
            _headers[i] = new BasicHeader(name.toString(), headers[i].getValue());
        }
        _data = data;
    }

    public Header[] getHeaders() {
        return _headers;
    }

    public T getData() {
        return _data;
    }
}
