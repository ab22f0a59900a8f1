package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the API server's accounts part: registration, password reminders, and login with
 * a Facebook or Google account once it is linked to a member. Tokens are checked with the
 * sign-in stand-in, as the real server asks the providers.
 */
public class StubAccounts {
    private final StubApiServer _server;
    /** Provider account id to member. */
    private final Map<String, StubApiServer.Member> _links = new ConcurrentHashMap<>();
    private final List<String> _reminders = new CopyOnWriteArrayList<>();

    StubAccounts(StubApiServer server) {
        _server = server;
        server.route("POST", "/auth/registration", call -> register(call.json()));
        server.route("POST", "/auth/password-reminder", call -> {
            final String email = call.json().get("email").getAsString();
            if (server.member(email) == null) {
                return StubApiServer.Reply.error(404, "No member with this e-mail");
            }
            _reminders.add(email);
            return StubApiServer.Reply.json(200, new JsonObject());
        });
        server.route("POST", "/auth/(facebook|google)", call -> {
            final SignInStandIn.Account account = account(call);
            if (account == null) {
                return StubApiServer.Reply.error(400, "Invalid token");
            }
            final StubApiServer.Member member = _links.get(account.id);
            return member == null ? StubApiServer.Reply.error(403, "No member is linked to this account")
                    : server.login(member);
        });
        server.route("POST", "/auth/(facebook|google)/link", call -> {
            final SignInStandIn.Account account = account(call);
            final JsonObject body = call.json();
            final StubApiServer.Member member = server.member(body.get("email").getAsString());
            if (account == null) {
                return StubApiServer.Reply.error(400, "Invalid token");
            }
            if (member == null || !member.password.equals(body.get("password").getAsString())) {
                return StubApiServer.Reply.error(403, "Wrong e-mail or password");
            }
            _links.put(account.id, member);
            return server.login(member);
        });
    }

    /** The e-mails a password reminder was sent to. */
    public List<String> reminders() {
        return _reminders;
    }

    private StubApiServer.Reply register(JsonObject body) {
        final String email = body.get("email").getAsString();
        final String name = body.get("first-name").getAsString();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            return StubApiServer.Reply.error(400, "Enter a valid e-mail");
        }
        if (name.isEmpty()) {
            return StubApiServer.Reply.error(400, "Enter your first name");
        }
        synchronized (this) {
            if (_server.member(email) != null) {
                return StubApiServer.Reply.error(400, "This e-mail is already registered");
            }
            _server.profile.profile(_server.addMember(email, body.get("password").getAsString(), name)).emailConfirmed = false;
        }
        return StubApiServer.Reply.json(200, new JsonObject());
    }

    private static SignInStandIn.Account account(StubApiServer.Call call) {
        return SignInStandIn.verify(call.path.group(1), call.json().get("token").getAsString());
    }
}
