package com.elmelin.anastasiadate;

import android.os.Looper;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the Robolectric tests share: a stand-in server the app connects to afresh, and waiting on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in server and makes the app pick its server again, as at its next start. */
    public static StubApiServer startStandIn() throws Exception {
        // The stub is started before ApiServer is reset, so the server picked afresh can be this
        // stub.
        final StubApiServer stub = new StubApiServer().start();
        restartApiServer();
        return stub;
    }

    /** ApiServer.instance() picks its server once per process; this drops the one it picked. */
    public static void restartApiServer() throws ReflectiveOperationException {
        // Both fields are found by name. Renaming either one in ApiServer makes this throw
        // NoSuchFieldException.
        for (String name : new String[]{"_initialized", "_sharedInstance"}) {
            final Field field = ApiServer.class.getDeclaredField(name);
            field.setAccessible(true);
            // _initialized goes back to false and _sharedInstance to null.
            field.set(null, name.equals("_initialized") ? false : null);
        }
    }

    /** Logs the member in through the app's AuthManager and waits until it holds the session. */
    public static void logIn(String email, String password) throws InterruptedException {
        AuthManager.instance().login(email, password, (code, data, errors) -> { });
        // The login callback is ignored, and success shows only through loggedIn(). A wrong
        // password fails the assertion after the full wait.
        await(() -> AuthManager.instance().loggedIn());
    }

    /** Runs the main looper's due tasks until the condition holds, for about five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 tries, each one idling plus 10 ms of sleep, make at least about 5 s.
        await(condition, 500, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** The same for the given number of tries, moving the looper's clock on by the step at each. */
    public static void await(BooleanSupplier condition, int tries, Duration step) throws InterruptedException {
        // For example, 300 tries of 100 ms move the looper clock up to 30 s, so delayed tasks run
        // without waiting that long in real time.
        await(condition, tries, () -> shadowOf(Looper.getMainLooper()).idleFor(step));
    }

    private static void await(BooleanSupplier condition, int tries, Runnable idle) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns with no
        // idling.
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            idle.run();
            Thread.sleep(10);
        }
        // The condition is checked once more, so one that turns true in the last round still
        // passes. Otherwise an AssertionError is thrown.
        assertTrue(condition.getAsBoolean());
    }
}
