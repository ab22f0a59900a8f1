package com.elmelin.anastasiadate.dispatch.server;

import static com.elmelin.anastasiadate.TestSupport.await;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.DownloadSourceWrapper;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.sun.net.httpserver.HttpServer;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.engine.ImageObtainer;
import com.welrotec.mdtlib.operation.Operation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private StubApiServer _stub;
    private StubApiServer.Member _member;

    /**
     * calls counts the callbacks and the other fields keep the last one, so a test can show that a
     * callback never came (calls stays 0).
     */
    static class Result<T> implements ApiReceiver<T> {
        int calls;
        int code;
        T data;
        ErrorList errors;

        @Override
        public void receive(int code, T data, ErrorList errors) {
            calls++;
            this.code = code;
            this.data = data;
            this.errors = errors;
        }

        Result<T> await() throws InterruptedException {
            // Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five
            // seconds, and stops once calls is nonzero. On timeout it still returns itself, so
            // callers see code 0 instead of an exception.
            for (int i = 0; i < 500 && calls == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John");
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private Result<EmptyResponse> login(String password) throws InterruptedException {
        final Result<EmptyResponse> result = new Result<>();
        AuthManager.instance().login("john@example.com", password, result);
        return result.await();
    }

    @Test
    public void logsInWithEmailAndPasswordAndKeepsTheSession() throws Exception {
        final AtomicInteger logins = new AtomicInteger();
        // Counts login events, so the test can assert exactly one fired.
        AuthManager.instance().onLoginSubscription().subscribe(logins::incrementAndGet);

        final Result<EmptyResponse> result = login("secret");

        assertEquals(200, result.code);
        assertNull(result.errors);
        assertEquals(1, logins.get());
        assertEquals(_member.id, AuthManager.instance().currentUser().id());
        // A second AuthManager built on the application must still report the member's name, so
        // the user is not only held by the shared instance.
        assertEquals("John", new AuthManager(RuntimeEnvironment.getApplication()).currentUser().name());
    }

    @Test
    public void authorizedRequestCarriesTheSession() throws Exception {
        final Result<ResponseWithHeaders<Object>> before = new Result<>();
        // Without a session, the identity call answers 401.
        ApiServer.instance().getIdentity(before).inForeGround();
        assertEquals(401, before.await().code);

        login("secret");
        final Result<ResponseWithHeaders<Object>> after = new Result<>();
        ApiServer.instance().getIdentity(after).inForeGround();

        assertEquals(200, after.await().code);
        String token = null;
        // Scans every response header and keeps the value of the last X-Token. token stays null if
        // there is none, and then the assert fails.
        for (cz.msebera.android.httpclient.Header header : after.data.getHeaders()) {
            token = header.getName().equals("X-Token") ? header.getValue() : token;
        }
        assertEquals(_member.reactToken, token);
    }

    @Test
    public void wrongPasswordComesBackAsErrorCodeWithErrors() throws Exception {
        final Result<EmptyResponse> result = login("wrong");

        assertEquals(403, result.code);
        assertNull(result.data);
        assertEquals("Wrong e-mail or password", result.errors.errors().get(0));
        // A refused login leaves AuthManager logged out.
        assertFalse(AuthManager.instance().loggedIn());
    }

    @Test
    public void logoutFiresSubscriptionAndDropsQueuedRequests() throws Exception {
        login("secret");
        final AtomicInteger logouts = new AtomicInteger();
        AuthManager.instance().onLogoutSubscription().subscribe(logouts::incrementAndGet);
        final Result<ResponseWithHeaders<Object>> dropped = new Result<>();
        // Three identity requests are queued in the background while the member is logged in.
        final Operation[] queued = new Operation[3];
        for (int i = 0; i < queued.length; i++) {
            queued[i] = ApiServer.instance().getIdentity(dropped).inBackGround();
        }

        final Result<EmptyResponse> logout = new Result<>();
        // The assertions that follow do not wait, so logout must fire the subscription and
        // terminate the queued operations before it returns.
        AuthManager.instance().logout(logout);

        assertEquals(1, logouts.get());
        assertFalse(AuthManager.instance().loggedIn());
        for (Operation operation : queued) {
            assertTrue(operation.isTerminated());
        }
        assertEquals(200, logout.await().code);
        // Checked after the logout reply has arrived, so the dropped requests had time to call
        // back if they were going to.
        assertEquals(0, dropped.calls);
    }

    @Test
    public void savedServerChoiceWinsOverDefaultEnvironment() throws Exception {
        final StubApiServer other = new StubApiServer().start();
        try {
            // Each environment key maps to a server URL through a system property:
            // StubApiServer.SETTING for the default, and "app.server.other" for "other".
            System.setProperty(StubApiServer.SETTING, _stub.url());
            System.setProperty("app.server.other", other.url());
            other.addMember("john@example.com", "other-secret", "John");
            final EnvironmentEndpointsSet environments = new EnvironmentEndpointsSet();
            // Saves "other" as the chosen server; both currentSettings and the login that follows
            // must use it.
            ConfigurationManager.instance().updateServer(environments.type("other"));

            assertEquals("other", ApiServer.instance().currentSettings().key());
            assertEquals(200, login("other-secret").code);
        } finally {
            other.stop();
        }
    }

    @Test
    public void paidPhotoFailureNamesThePhotoThatFailedWhileOthersLoad() throws Exception {
        // slow blocks the handlers of /slow paths until permits are released, and waiting counts
        // down once as each of the four arrives.
        final Semaphore slow = new Semaphore(0);
        final CountDownLatch waiting = new CountDownLatch(4);
        // Port 0 picks a free loopback port. The cached thread pool keeps blocked handlers from
        // holding up the others.
        final HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.setExecutor(Executors.newCachedThreadPool());
        images.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/slow")) {
                waiting.countDown();
                slow.acquireUninterruptibly();
            }
            // /paid answers 402 and every other path 404, with -1 meaning no response body.
            exchange.sendResponseHeaders(path.equals("/paid") ? 402 : 404, -1);
            exchange.close();
        });
        images.start();
        final String url = "http://127.0.0.1:" + images.getAddress().getPort();
        final List<Object> reported = new CopyOnWriteArrayList<>();
        final Receiver<Object> report = reported::add;
        // Collects paid-photo failure reports. The finally block unsubscribes so later tests are
        // not affected.
        DownloadSourceWrapper.onFailPaidPhoto().subscribe(report);
        try {
            // All four loading threads wait on slow downloads; once one is free, it resolves the
            // paid photo and the next photo before the paid photo's download starts.
            for (int i = 0; i < 4; i++) {
                ImageObtainer.instance().requestImage(new ImageFromUrl(url + "/slow" + i), image -> { });
            }
            // Proceeds only once all four slow requests have reached the server, so the paid and
            // free requests below are queued behind them.
            assertTrue(waiting.await(5, TimeUnit.SECONDS));
            final ImageFromUrl paid = new ImageFromUrl(url + "/paid");
            ImageObtainer.instance().requestImage(paid, image -> { });
            ImageObtainer.instance().requestImage(new ImageFromUrl(url + "/free"), image -> { });
            // Releases one slow handler, freeing one loader thread.
            slow.release();

            await(() -> !reported.isEmpty());
            // Only the paid photo is reported, although /free also failed, with a 404.
            assertEquals(List.of(paid), reported);
        } finally {
            DownloadSourceWrapper.onFailPaidPhoto().unSubscribe(report);
            // Frees the remaining slow handlers so their threads finish and the server can stop.
            slow.release(4);
            images.stop(0);
        }
    }
}
