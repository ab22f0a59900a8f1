/*
 * Checks HttpStreamResolver against a real loopback HTTP server: it sends a POST with a custom
 * header and body, and the server echoes that header into its reply. The test then reads the
 * returned stream and the HttpResponse handed to the callback.
 */
package com.welrotec.mdtlib.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpStreamResolverTest {
    @Test
    public void returnsStatusHeaderAndBody() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL; a backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            // The reply depends on the X-Name header, so 'got anna' proves it was sent; without it
            // the body would read 'got null'.
            byte[] body = ("got " + exchange.getRequestHeaders().getFirst("X-Name")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Token", "t1");
            // Status 201 with the exact byte length, so the body goes out with a fixed
            // Content-Length rather than chunked.
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            HttpRequestDescription description = new HttpRequestDescription(HttpMethod.POST,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
            description.addHttpHeader("X-Name", "anna");
            description.setBody("text/plain", "hi".getBytes(StandardCharsets.UTF_8));
            AtomicReference<HttpResponse> response = new AtomicReference<>();

            // The third argument receives the HttpResponse; status and headers are read from it
            // after the stream is drained.
            InputStream stream = HttpStreamResolver.instance().resolveToStream(description, null, response::set);

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            stream.transferTo(body);
            assertEquals("got anna", body.toString(StandardCharsets.UTF_8));
            assertEquals(201, response.get().getStatusLine().getStatusCode());
            assertEquals("t1", response.get().getFirstHeader("X-Token").getValue());
        } finally {
            // Delay 0 stops the server at once, also when an assertion failed.
            server.stop(0);
        }
    }
}
