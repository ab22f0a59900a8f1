package com.welrotec.mdtlib.http;

import com.welrotec.mdtlib.functional.Receiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.RequestBuilder;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

/**
 * <p>
 *     Performs a request description over HTTP on the calling thread.
 * </p>
 */
public class HttpStreamResolver {
    private static HttpStreamResolver _instance;

    /**
     * A shared client pooling at most 8 connections per host and 16 in all; proxy and other
     * settings come from system properties.
     */
    private final HttpClient _client = HttpClientBuilder.create()
            .useSystemProperties()
            .setMaxConnPerRoute(8)
            .setMaxConnTotal(16)
            .build();

    public static synchronized HttpStreamResolver instance() {
        if (_instance == null) {
            _instance = new HttpStreamResolver();
        }
        return _instance;
    }

    /**
     * Sends the request with the given client (null: the shared one), hands the response, with its
     * status and headers, to onResponse and returns the body stream; null when there is no body or
     * the request failed to go through.
     */
    public InputStream resolveToStream(HttpRequestDescription description, HttpClient client, Receiver<HttpResponse> onResponse) {
        final RequestBuilder builder = RequestBuilder.create(description.method().name()).setUri(description.url());
        for (Map.Entry<String, String> header : description.headers().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (description.body() != null) {
            final ByteArrayEntity entity = new ByteArrayEntity(description.body(),
                    description.contentType() == null ? null : ContentType.parse(description.contentType()));
            builder.setEntity(entity);
        }

        try {
            // The response is handed over before the body is read. A non-2xx status still returns
            // its body, so callers check the status in onResponse.
            final HttpResponse response = (client == null ? _client : client).execute(builder.build());
            if (onResponse != null) {
                onResponse.receive(response);
            }
            final HttpEntity entity = response.getEntity();
            // The caller must close the stream, or the pooled connection stays taken.
            return entity == null ? null : entity.getContent();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
