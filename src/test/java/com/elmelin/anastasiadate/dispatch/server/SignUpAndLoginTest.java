package com.elmelin.anastasiadate.dispatch.server;

import static com.elmelin.anastasiadate.TestSupport.await;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.Intent;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithFacebookOperation;
import com.elmelin.anastasiadate.dispatch.authorization.LoginWithGoogleOperation;
import com.elmelin.anastasiadate.dispatch.authorization.UserRegistrationOperation;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookEmptyEmailExecption;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.google.GoogleLoginManager;
import com.elmelin.anastasiadate.stubs.SignInStandIn;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.google.gson.JsonObject;
import com.welrotec.mdtlib.functional.Continuation;

import io.jaltedex.dmp.JalteDexDmp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.CancellationException;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndLoginTest {
    private StubApiServer _stub;
    /**
     * The domain that supplies the Facebook and Google managers and is passed to the operations.
     */
    private SharedDomains.Domain _domain;
    /**
     * A bare activity that the sign-in managers start their screen from.
     */
    private Activity _activity;

    static class Answer<T> extends ApiServerTest.Result<T> implements ApiContinuation<T>, Continuation<T> {
        Throwable thrown;

        @Override
        public void receive(T value) {
            // A value without an HTTP code is recorded as 200 with no errors, so the same code
            // asserts work for either kind of callback.
            receive(200, value, null);
        }

        @Override
        public void catchException(Throwable exception) {
            // A failure counts as a call, so await stops on an exception as well as on a value.
            calls++;
            thrown = exception;
        }
    }

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        _stub.addMember("john@example.com", "secret", "John");
        _domain = SharedDomains.getDomain(RuntimeEnvironment.getApplication());
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Signs out of both providers so an account signed in during one test does not carry into
        // the next.
        SignInStandIn.signOut(SignInStandIn.FACEBOOK);
        SignInStandIn.signOut(SignInStandIn.GOOGLE);
        _stub.stop();
    }

    private ApiServerTest.Result<EmptyResponse> register(String email) throws InterruptedException {
        final Answer<EmptyResponse> answer = new Answer<>();
        // The constructor alone starts the registration, and the outcome arrives in answer.
        new UserRegistrationOperation(email, "Ann", "pass", _domain, "email", answer);
        return answer.await();
    }

    /** Runs the sign-in screen the manager opened and hands its answer to both managers. */
    private void answerSignIn(Answer<String> facebook, Answer<GoogleAccount> google) {
        // This needs a manager's login(_activity) call first; otherwise there is no
        // started-for-result intent to read.
        final ShadowActivity.IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult();
        // The screen is only created, and its result code and data are read straight from its
        // shadow.
        final ShadowActivity screen = shadowOf(Robolectric.buildActivity(SignInStandIn.class, started.intent).create().get());
        final Intent data = screen.getResultIntent();
        // Both managers get the same request code and result, so the manager whose request code
        // does not match is expected to ignore it.
        _domain.getService(FacebookManager.class).onActivityResult(started.requestCode, screen.getResultCode(), data, facebook);
        _domain.getService(GoogleLoginManager.class).onActivityResult(started.requestCode, screen.getResultCode(), data, google);
    }

    @Test
    public void newMemberIsRegisteredAndLoggedIn() throws Exception {
        final ApiServerTest.Result<EmptyResponse> answer = register("ann@example.com");

        assertEquals(200, answer.code);
        assertEquals("Ann", AuthManager.instance().currentUser().name());
    }

    @Test
    public void takenEmailIsRefusedWithAnError() throws Exception {
        final ApiServerTest.Result<EmptyResponse> answer = register("john@example.com");

        // A taken e-mail gives 400 with the message below, and no one is logged in.
        assertEquals(400, answer.code);
        assertEquals("This e-mail is already registered", answer.errors.errors().get(0));
        assertFalse(AuthManager.instance().loggedIn());
    }

    @Test
    public void passwordReminderGoesToKnownMembersOnly() throws Exception {
        final Answer<EmptyResponse> known = new Answer<>();
        final Answer<EmptyResponse> unknown = new Answer<>();
        ApiServer.instance().remindPassword("john@example.com", known).inForeGround();
        ApiServer.instance().remindPassword("nobody@example.com", unknown).inForeGround();

        assertEquals(200, known.await().code);
        assertEquals(404, unknown.await().code);
        // Only the known e-mail is recorded as reminded; the unknown one gets 404.
        assertEquals("[john@example.com]", _stub.accounts.reminders().toString());
    }

    @Test
    public void cancelledSignInEndsInCancellation() {
        final Answer<String> facebook = new Answer<>();
        final Answer<GoogleAccount> google = new Answer<>();
        _domain.getService(FacebookManager.class).login(_activity);
        answerSignIn(facebook, google);

        assertTrue(facebook.thrown instanceof CancellationException);
        assertEquals(0, google.calls);
    }

    @Test
    public void googleAccountLogsInOnceLinkedToMember() throws Exception {
        // The Google account's e-mail differs from the member's, so it cannot log in until it is
        // linked.
        SignInStandIn.signIn(SignInStandIn.GOOGLE, "john@gmail.example", "John");
        final Answer<String> facebook = new Answer<>();
        final Answer<GoogleAccount> google = new Answer<>();
        _domain.getService(GoogleLoginManager.class).login(_activity);
        answerSignIn(facebook, google);
        final Answer<EmptyResponse> notLinked = new Answer<>();
        new LoginWithGoogleOperation(google.data, _domain, notLinked);
        // Before linking, the Google login is refused with 403.
        assertEquals(403, notLinked.await().code);

        final Answer<EmptyResponse> linked = new Answer<>();
        // Links the Google id token to the member by proving the member's e-mail and password.
        AuthManager.instance().linkProvider("google", google.data.idToken(), "john@example.com", "secret", linked);
        assertEquals(200, linked.await().code);
        // Logging out here means the next 200 must come from the Google login and not from the
        // session the link left behind.
        AuthManager.instance().logout(new Answer<>());
        final Answer<EmptyResponse> login = new Answer<>();
        new LoginWithGoogleOperation(google.data, _domain, login);

        assertEquals(200, login.await().code);
        assertEquals("John", AuthManager.instance().currentUser().name());
        assertEquals(0, facebook.calls);
    }

    @Test
    public void facebookProfileWithoutEmailIsRefused() throws Exception {
        // A Facebook profile with a null e-mail; only its token is used.
        final String token = SignInStandIn.signIn(SignInStandIn.FACEBOOK, null, "John").token;
        final Answer<EmptyResponse> answer = new Answer<>();
        new LoginWithFacebookOperation(token, _domain, answer);

        // The operation fails with FacebookEmptyEmailExecption instead of returning a response
        // code.
        assertTrue(answer.thrown instanceof FacebookEmptyEmailExecption);
    }

    @Test
    public void joiningOnTheJoinScreenReachesJalteDexDmp() throws Exception {
        // Launched with ACTION_MAIN, the launcher starts the join screen, which is built from its
        // next started intent.
        final Activity launcher = Robolectric.buildActivity(AnastasiaDateBasicActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        final Activity join = Robolectric.buildActivity(AnastasiaDateActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The last event was 13 minutes ago, so the next one starts a new session.
        final Field preferences = JalteDexDmp.class.getDeclaredField("sharedPreferences");
        // sharedPreferences is a private field, so reflection opens it in order to plant an old
        // session.
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(JalteDexDmp.getInstance())).edit().putString("session-id", "idle")
                .putLong("session-tick", System.currentTimeMillis() - 13 * 60 * 1000).commit();
        ((TextView) join.findViewById(R.id.email)).setText("ann@example.com");
        ((TextView) join.findViewById(R.id.first_name)).setText("Ann");
        ((TextView) join.findViewById(R.id.password)).setText("pw");
        // Joining with the three fields filled in is what sends the signup event.
        join.findViewById(R.id.join_free).performClick();

        // The expected pid is "email:", then the 64 lowercase hex digits of the SHA-256 of the
        // UTF-8 e-mail, then "@example.com".
        final String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest("ann@example.com".getBytes(StandardCharsets.UTF_8)));
        await(() -> _stub.analytics.actions.stream().anyMatch(action -> action.getKey().equals("pids")));
        final JsonObject signup = _stub.analytics.actions.stream()
                .filter(action -> action.getKey().equals("pids")).findFirst().get().getValue();
        assertEquals("signup", signup.get("event").getAsString());
        assertEquals("email:" + hash + "@example.com", signup.get("pid").getAsString());
        // A session id other than "idle" shows that a new session was started.
        assertNotEquals("idle", signup.get("session").getAsString());
    }
}
