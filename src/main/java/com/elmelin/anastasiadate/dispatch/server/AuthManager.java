package com.elmelin.anastasiadate.dispatch.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.auth.AuthResponse;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.welrotec.mdtlib.functional.Maybe;
import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.subscription.RunnableSubscription;

/**
 * Holds the session of the logged-in member. The session is saved, so a restarted app stays
 * logged in. Its constructor must not reach ApiServer, whose constructor reaches this class.
 */
public class AuthManager {
    /**
     * The header name under which the session token goes out.
     */
    static final String SESSION_HEADER = "X-Session";
    /**
     * The preferences key of the saved session JSON.
     */
    private static final String SESSION = "session";

    private final SharedPreferences _preferences;
    private final RunnableSubscription _onLogin = new RunnableSubscription();
    private final RunnableSubscription _onLogout = new RunnableSubscription();
    private AuthResponse _session;

    /**
     * Reads the saved session using only preferences and Gson, as the class comment forbids
     * reaching ApiServer here.
     */
    public AuthManager(Context context) {
        _preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        final String saved = _preferences.getString(SESSION, null);
        // Read with Request.GSON, the same instance startSession writes with, so the field names
        // match.
        _session = saved == null ? null : Request.GSON.fromJson(saved, AuthResponse.class);
    }

    public static AuthManager instance() {
        // Taken from the application's domain rather than held in a static field.
        return SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class);
    }

    public RunnableSubscription onLoginSubscription() {
        return _onLogin;
    }

    public RunnableSubscription onLogoutSubscription() {
        return _onLogout;
    }

    /**
     * This read and the others below hold the same lock as startSession and logout.
     */
    public synchronized boolean loggedIn() {
        return _session != null;
    }

    /**
     * The logged-in member, or null when logged out.
     */
    public synchronized User currentUser() {
        return _session == null ? null : _session.user();
    }

    /**
     * The session's token, which the tracking calls name; null when logged out.
     */
    public synchronized String sessionId() {
        return _session == null ? null : _session.token();
    }

    /**
     * Logs in with e-mail and password; the receiver gets the result once the session is kept.
     */
    public Operation login(String email, String password, final ApiReceiver<EmptyResponse> receiver) {
        // The answer passes through sessionReceiver, which starts the session before the receiver
        // runs.
        return ApiServer.instance().login(email, password, sessionReceiver(receiver)).inForeGround();
    }

    /**
     * Makes a member with e-mail, first name and password; it does not log in.
     */
    public Operation register(String email, String firstName, String password, String method,
                              ApiReceiver<EmptyResponse> receiver) {
        // No session is started from the answer; the receiver gets an EmptyResponse.
        return new RequestExecutor(new UnAuthorizedRequest<>(Request.registrationRequest(
                ApiServer.instance()._server, email, firstName, password, method), receiver, EmptyResponse.class))
                .inForeGround();
    }

    /**
     * Logs in with a sign-in provider's token; 403 when no member is linked to that account.
     */
    public Operation loginWithProvider(String provider, String token, ApiReceiver<EmptyResponse> receiver) {
        return openSession(Request.providerLoginRequest(ApiServer.instance()._server, provider, token), receiver);
    }

    /**
     * Logs in with e-mail and password and links the provider's account to that member.
     */
    public Operation linkProvider(String provider, String token, String email, String password,
                                  ApiReceiver<EmptyResponse> receiver) {
        return openSession(Request.providerLinkRequest(ApiServer.instance()._server, provider, token, email, password),
                receiver);
    }

    private Operation openSession(HttpRequestDescription description, ApiReceiver<EmptyResponse> receiver) {
        return new RequestExecutor(new UnAuthorizedRequest<>(description, sessionReceiver(receiver), AuthResponse.class))
                .inForeGround();
    }

    private ApiReceiver<AuthResponse> sessionReceiver(final ApiReceiver<EmptyResponse> receiver) {
        return new ApiReceiver<AuthResponse>() {
            @Override
            public void receive(int code, AuthResponse data, ErrorList errors) {
                // Only a 200 with a body starts the session. This happens before the receiver
                // runs, so onLogin subscribers go first.
                if (code == 200 && data != null) {
                    startSession(data);
                }
                // Any parsed body becomes an EmptyResponse, so callers tell success by the code.
                receiver.receive(code, data == null ? null : new EmptyResponse(), errors);
            }
        };
    }

    /**
     * Logs in through a one-time URL (from a push or a deep link); nothing to do without one.
     */
    public Maybe<Operation> loginWithUrl(String url, ApiReceiver receiver) {
        // A null or empty URL gives nothing, and no request is sent.
        if (url == null || url.isEmpty()) {
            return Maybe.nothing();
        }
        return Maybe.value(ApiServer.instance().authorize(Uri.parse(url), receiver).inForeGround());
    }

    /**
     * Ends the session here at once, so the logout subscribers and the request queues see it
     * gone, then tells the server.
     */
    public Operation logout(ApiReceiver<EmptyResponse> receiver) {
        // Built before the session is cleared, so this request still carries the session header
        // added at construction.
        final RequestExecutor request = ApiServer.instance().logout(receiver);
        synchronized (this) {
            _session = null;
            // apply writes the preferences in the background, while the session in memory is gone
            // at once.
            _preferences.edit().remove(SESSION).apply();
        }
        // Subscribers run outside the lock and after the session is gone, so loggedIn() is false
        // for them.
        _onLogout.run();
        return request.inForeGround();
    }

    void startSession(AuthResponse session) {
        synchronized (this) {
            _session = session;
            // Saved in the same JSON form the constructor reads.
            _preferences.edit().putString(SESSION, Request.GSON.toJson(session)).apply();
        }
        // Subscribers run outside the lock, after the new session is set.
        _onLogin.run();
    }

    /**
     * Puts the session, if any, on the request.
     */
    synchronized void authorize(HttpRequestDescription description) {
        // When logged out, the request goes without a session header.
        if (_session != null) {
            description.addHttpHeader(SESSION_HEADER, _session.token());
        }
    }
}
