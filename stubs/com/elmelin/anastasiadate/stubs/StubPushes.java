package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in API server's push tracking: what signed-in members' apps report of pushes, kept by
 * kind ("push-displays", "push-clicks", "push-disabled"), each event with the member's id.
 */
public class StubPushes {
    public final Map<String, List<JsonObject>> annals = new ConcurrentHashMap<>();

    StubPushes(StubApiServer server) {
        server.route("POST", "/annals/(push-displays|push-clicks|push-disabled)", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final JsonObject event = call.json();
            event.addProperty("member", member.id);
            annals.computeIfAbsent(call.path.group(1), kind -> new CopyOnWriteArrayList<>()).add(event);
            return StubApiServer.Reply.json(200, new JsonObject());
        });
    }
}
