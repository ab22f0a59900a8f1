package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the analytics service that io.jaltedex.dmp.JalteDexDmp sends to (no host of it can
 * be had): takes POST /actions/NAME and keeps each action's name and JSON body in order.
 */
public class StubAnalytics {
    /** The system property JalteDexDmp reads for its base address. */
    public static final String SETTING = "app.dmp";

    public final List<Map.Entry<String, JsonObject>> actions = new CopyOnWriteArrayList<>();

    StubAnalytics(StubApiServer server) {
        server.route("POST", "/actions/(.+)", call -> {
            actions.add(Map.entry(call.path.group(1), call.json()));
            return StubApiServer.Reply.json(200, new JsonObject());
        });
    }
}
