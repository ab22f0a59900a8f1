package com.elmelin.anastasiadate.stubs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in API server's one-time login links, as a push notification carries them: opening one
 * logs its member in, once.
 */
public class StubLoginLinks {
    private final StubApiServer _server;
    private final Map<String, StubApiServer.Member> _links = new ConcurrentHashMap<>();

    StubLoginLinks(StubApiServer server) {
        _server = server;
        server.route("GET", "/login-links/([^/?]+)", call -> {
            final StubApiServer.Member member = _links.remove(call.path.group(1));
            return member == null ? StubApiServer.Reply.error(403, "Link used or unknown") : _server.login(member);
        });
    }

    public String create(StubApiServer.Member member) {
        final String token = UUID.randomUUID().toString();
        _links.put(token, member);
        return _server.url() + "/login-links/" + token;
    }
}
