package com.elmelin.anastasiadate.react;

import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateReactActivity;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.views.ladies.OnlineLadiesViewController;
import com.elmelin.anastasiadate.views.presents.orders.PresentsOrdersViewController;
import com.elmelin.anastasiadate.views.presents.send.SendPresentViewController;
import com.elmelin.anastasiadate.views.profile.ProfileViewController;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.JavascriptException;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;
import com.welrotec.mdtlib.views.ViewControllerActivity;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ReactSideTest {
    private StubApiServer _stub;
    private StubApiServer.Member _member;
    private ReactContext _context;

    /** The JS side of a module call. */
    static class Answer implements Promise {
        /**
         * settled turns true on the first resolve or reject. A reject stores its throwable in
         * value, so tests read both outcomes from one field.
         */
        boolean settled;
        Object value;

        @Override
        public void resolve(Object value) {
            settled = true;
            this.value = value;
        }

        @Override
        public void reject(Throwable throwable) {
            resolve(throwable);
        }
    }

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _member = _stub.addMember("john@example.com", "secret", "John");
        // The runtime starts on the serial AsyncTask executor, then makes its context on the main looper.
        final CountDownLatch started = new CountDownLatch(1);
        // A no-op queued on the same serial executor runs only after the runtime's start task.
        // Awaiting it and then idling the looper leaves a current context.
        AsyncTask.execute(started::countDown);
        started.await();
        shadowOf(Looper.getMainLooper()).idle();
        _context = SharedDomains.getDomain(null).getService(ReactContextProvider.class).reactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    @After
    public void tearDown() {
        _stub.stop();
        // Clears the presents server URL that appConfigGivesTheSavedServersPresentsHost sets.
        System.clearProperty("app.server.presents");
    }

    /** Calls a module's JS-visible method by name, as the bridge does; a promise comes last. */
    Answer call(String module, String method, Object... args) throws Exception {
        final NativeModule target = _context.getNativeModule(module);
        final Answer answer = new Answer();
        // Every public method with this name and @ReactMethod is invoked, so each overload gets
        // the same arguments.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                // copyOf pads with nulls up to the parameter count. For example, two arguments for
                // a three-parameter method give [a, b, answer]. When the counts are equal, the
                // last slot keeps its argument.
                final Object[] all = Arrays.copyOf(args, m.getParameterCount());
                all[all.length - 1] = all.length > args.length ? answer : all[all.length - 1];
                m.setAccessible(true);
                m.invoke(target, all);
            }
        }
        return answer;
    }

    private ActivityController<AnastasiaDateReactActivity> openPresents(ViewController controller) {
        final Activity from = Robolectric.setupActivity(Activity.class);
        // startWithController starts the React activity from a plain activity, and the controller
        // builds it from that started intent.
        ViewControllerActivity.startWithController(AnastasiaDateReactActivity.class, controller, from);
        return Robolectric.buildActivity(AnastasiaDateReactActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    private void login() throws InterruptedException {
        final Answer done = new Answer();
        // The login callback resolves the Answer with the HTTP code, and await watches settled.
        AuthManager.instance().login("john@example.com", "secret", (code, data, errors) -> done.resolve(code));
        await(() -> done.settled);
    }

    @Test
    public void presentsScreenRunsItsComponentInTheReactActivity() {
        final Activity activity = openPresents(new SendPresentViewController(42)).get();

        // The first child of the content view must be the ReactRootView that runs the screen's
        // component.
        final ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("ChoosePresents", root.getJSModuleName());
        // The controller's owner id 42 reaches JS as the string prop "ownerId".
        assertEquals("42", root.getAppProperties().getString("ownerId"));
        assertSame(activity, _context.getCurrentActivity());
    }

    @Test
    public void balanceRefillingOpensPurchaseAndResolvesTrueOnlyOnSuccess() throws Exception {
        login();
        final ActivityController<AnastasiaDateReactActivity> presents = openPresents(new PresentsOrdersViewController());
        // Runs a cancelled purchase and then a successful one on the same activity.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // The null first argument and 30 credits are given; the promise is appended.
            final Answer answer = call("BalanceRefilling", "refillBalance", null, 30);
            final Intent purchase = shadowOf(presents.get()).getNextStartedActivity();
            assertEquals("Please refill your balance to send a present (at least 30 credits needed).",
                    ((PurchaseViewController) purchase.getSerializableExtra("view_controller")).message());
            // The promise stays open until the purchase screen returns.
            assertFalse(answer.settled);

            // Pausing, delivering the result and resuming act out the return from the purchase
            // screen.
            shadowOf(presents.pause().get()).receiveResult(purchase, result, null);
            presents.resume();
            await(() -> answer.settled);
            // The promise resolves true only for RESULT_OK.
            assertEquals(result == Activity.RESULT_OK, answer.value);
        }
    }

    @Test
    public void photoViewingOpensThePhotoViewAndAMissingPathOnlyLogs() throws Exception {
        final Activity presents = openPresents(new PresentsOrdersViewController()).get();

        // A map without "path" settles at once and starts nothing.
        assertTrue(call("PhotoViewing", "viewPhoto", JavaOnlyMap.of()).settled);
        assertNull(shadowOf(presents).getNextStartedActivity());
        call("PhotoViewing", "viewPhoto", JavaOnlyMap.of("path", _stub.url() + "/photo.jpg"));

        final Activity photo = Robolectric.buildActivity(AnastasiaDateActivity.class,
                shadowOf(presents).getNextStartedActivity()).setup().get();
        // slider_close_button marks the photo view.
        assertNotNull(photo.findViewById(R.id.slider_close_button));
    }

    @Test
    public void profileViewingOpensTheProfileAndABadIdStillResolves() throws Exception {
        final Activity presents = openPresents(new PresentsOrdersViewController()).get();

        // An id that is not a number still settles, but opens nothing.
        assertTrue(call("ProfileViewing", "viewProfile", "not an id").settled);
        assertNull(shadowOf(presents).getNextStartedActivity());
        assertTrue(call("ProfileViewing", "viewProfile", "77").settled);
        assertTrue(shadowOf(presents).getNextStartedActivity().getSerializableExtra("view_controller")
                instanceof ProfileViewController);
    }

    @Test
    public void peopleSearchingOpensOnlineLadies() throws Exception {
        assertTrue(call("PeopleSearching", "searchPeople").settled);

        // No activity is open in this test, so the start is read from the application.
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getSerializableExtra("view_controller") instanceof OnlineLadiesViewController);
    }

    @Test
    public void userBalanceGivesTheMembersCredits() throws Exception {
        login();
        // Sets 120 credits after login, so balanceOf for the member's id must resolve to 120.
        _stub.billing.setCredits(_member, 120);

        final Answer balance = call("UserBalance", "balanceOf", String.valueOf(_member.id));
        await(() -> balance.settled);
        assertEquals(120, balance.value);
    }

    @Test
    public void afterEachLoginTheIdentityTasksRunWithTheToken() throws Exception {
        // A login event without a session: the identity fetch fails (401), later logins still count.
        AuthManager.instance().onLoginSubscription().run();
        final Answer failed = new Answer();
        // The failed identity call is awaited so its 401 has come back before the real login.
        ApiServer.instance().getIdentity((code, data, errors) -> failed.resolve(code)).inBackGround();
        await(() -> failed.settled);

        login();
        final HeadlessJsTaskContext tasks = HeadlessJsTaskContext.getInstance(_context);
        // After login, two headless tasks must start, LoadConfig and then ActualizeIdentity, which
        // carries token, id and e-mail.
        await(() -> tasks.getStartedTasks().size() == 2);

        final List<HeadlessJsTaskConfig> started = tasks.getStartedTasks();
        assertEquals("LoadConfig", started.get(0).getTaskKey());
        assertEquals("ActualizeIdentity", started.get(1).getTaskKey());
        assertEquals(_member.reactToken, started.get(1).getData().getString("token"));
        assertEquals(String.valueOf(_member.id), started.get(1).getData().getString("id"));
        assertEquals("john@example.com", started.get(1).getData().getString("email"));
    }

    @Test
    public void appConfigGivesTheSavedServersPresentsHost() {
        // The host of the "presents" environment comes from this property once that server is
        // saved.
        System.setProperty("app.server.presents", "http://presents.example.org");
        ConfigurationManager.instance().updateServer(new EnvironmentEndpointsSet().type("presents"));

        assertEquals("http://presents.example.org",
                ((ReactContextBaseJavaModule) _context.getNativeModule("AppConfig")).getConstants().get("host"));
    }

    @Test
    public void preferencesStoreAndReadAValue() throws Exception {
        // setItem stores the value; getItem gives it back, or null for an unknown key.
        call("Preferences", "setItem", "theme", "dark");

        assertEquals("dark", call("Preferences", "getItem", "theme").value);
        assertEquals(null, call("Preferences", "getItem", "unknown").value);
    }

    @Test
    public void jsExceptionsGoToCrashlyticsAndFatalOnesAreThrown() throws Exception {
        // The stack holds one proper frame and one plain string. Only the proper frame appears, as
        // "render@42:7" in the message and "render@42" as the single stack element.
        final JavaOnlyArray stack = JavaOnlyArray.of(
                JavaOnlyMap.of("methodName", "render", "lineNumber", 42, "file", "index.js", "column", 7), "not a frame");
        call("ExceptionsLogger", "logException", "boom", stack, false);

        // The non-fatal report is logged under the "Crashlytics" tag.
        final ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Crashlytics").get(0);
        assertTrue(logged.throwable instanceof JavascriptException);
        assertTrue(logged.throwable.getMessage().startsWith("boom, stack:\nrender@42:7"));
        assertEquals("render@42", logged.throwable.getStackTrace()[0].getMethodName());
        assertEquals(1, logged.throwable.getStackTrace().length);
        try {
            // A fatal report must throw. Reflection wraps the exception, and a null message shows
            // up as "[NULL]".
            call("ExceptionsLogger", "logException", null, stack, true);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause().getMessage().startsWith("[NULL]"));
        }
    }

    @Test
    public void statusBarCallsFromJsAreIgnoredByTheAppsModule() throws Exception {
        final NativeModule statusBar = _context.getNativeModule("StatusBarManager");
        // The module answering to "StatusBarManager" is nested in the app's ReactPackage.
        assertSame(ReactPackage.class, statusBar.getClass().getEnclosingClass());
        // These calls only have to return without throwing; no other effect is checked.
        call("StatusBarManager", "setColor", 0xFFFF0000, true);
        call("StatusBarManager", "setHidden", true);
    }
}
