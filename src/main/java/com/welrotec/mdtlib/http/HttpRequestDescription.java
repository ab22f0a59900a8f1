/*
 * Mutable description of an HTTP request: method and URL are fixed at construction, and headers
 * and body are added afterwards.
 */
package com.welrotec.mdtlib.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 *     A plain description of an HTTP request: method, URL, headers and body.
 * </p>
 */
public class HttpRequestDescription {
    private final HttpMethod _method;
    private final String _url;
    /**
     * Keeps headers in insertion order; a repeated name replaces the earlier value, so only one
     * value per name is stored.
     */
    private final Map<String, String> _headers = new LinkedHashMap<>();
    private String _contentType;
    /**
     * Both body and content type stay null until setBody is called.
     */
    private byte[] _body;

    public HttpRequestDescription(HttpMethod method, String url) {
        _method = method;
        _url = url;
    }

    public void addHttpHeader(String name, String value) {
        _headers.put(name, value);
    }

    public void setBody(String contentType, byte[] body) {
        _contentType = contentType;
        _body = body;
    }

    public HttpMethod method() {
        return _method;
    }

    public String url() {
        return _url;
    }

    public Map<String, String> headers() {
        // Returns the live map, so a caller's changes alter this request.
        return _headers;
    }

    public String contentType() {
        return _contentType;
    }

    public byte[] body() {
        return _body;
    }
}
