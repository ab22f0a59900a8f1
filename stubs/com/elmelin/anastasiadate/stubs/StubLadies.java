package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in API server's ladies: the in-memory set of ladies, searched by criteria ("name=value":
 * availability, age-from, age-to, sort) and name, and each member's contacts; every list is paged
 * by skip and limit.
 */
public class StubLadies {
    public static final class Lady {
        public final long id;
        public final String name;
        public final int age;
        public final String location;
        public volatile boolean online;
        /** Higher is shown first by the "beautiful ladies first" orders. */
        public final int beauty;

        Lady(long id, String name, int age, String location, boolean online, int beauty) {
            this.id = id;
            this.name = name;
            this.age = age;
            this.location = location;
            this.online = online;
            this.beauty = beauty;
        }
    }

    private final Map<Long, Lady> _ladies = new ConcurrentHashMap<>();
    /** Member id to her contacts' ids, latest added last. */
    private final Map<Long, LinkedHashMap<Long, Boolean>> _contacts = new ConcurrentHashMap<>();
    private long _nextId = 500000;

    private interface Handler {
        StubApiServer.Reply handle(StubApiServer.Call call, LinkedHashMap<Long, Boolean> contacts);
    }

    StubLadies(StubApiServer server) {
        route(server, "POST", "/members/search", (call, contacts) -> {
            final JsonObject body = call.json();
            final Map<String, String> criteria = new LinkedHashMap<>();
            for (JsonElement criterion : body.has("criteria") ? body.getAsJsonArray("criteria") : new JsonArray()) {
                final String[] parts = criterion.getAsString().split("=", 2);
                criteria.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            final String name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString() : null;
            final List<Lady> found = new ArrayList<>();
            for (Lady lady : _ladies.values()) {
                if (matches(lady, name, "online".equals(criteria.get("availability")))
                        && lady.age >= Integer.parseInt(criteria.getOrDefault("age-from", "0"))
                        && lady.age <= Integer.parseInt(criteria.getOrDefault("age-to", "999"))) {
                    found.add(lady);
                }
            }
            found.sort(order(criteria.getOrDefault("sort", ""), contacts));
            return page(found, call, contacts);
        });
        route(server, "GET", "/contacts", (call, contacts) -> {
            final List<Lady> found = new ArrayList<>();
            for (Long id : contacts.keySet()) {
                if (matches(_ladies.get(id), call.query.get("name"), "true".equals(call.query.get("online")))) {
                    found.add(0, _ladies.get(id));
                }
            }
            return page(found, call, contacts);
        });
        route(server, "PUT", "/contacts/(\\d+)", (call, contacts) -> {
            final long id = Long.parseLong(call.path.group(1));
            if (!_ladies.containsKey(id)) {
                return StubApiServer.Reply.error(404, "No such lady");
            }
            contacts.remove(id);
            contacts.put(id, true);
            return StubApiServer.Reply.json(200, new JsonObject());
        });
        route(server, "DELETE", "/contacts/(\\d+)", (call, contacts) ->
                contacts.remove(Long.parseLong(call.path.group(1))) == null
                        ? StubApiServer.Reply.error(404, "Not a contact") : StubApiServer.Reply.json(200, new JsonObject()));
    }

    /**
     * An endpoint for signed-in members, handed the member's contacts.
     */
    private void route(StubApiServer server, String method, String path, Handler handler) {
        server.route(method, path, call -> call.member() == null ? StubApiServer.Reply.error(401, "Not logged in")
                : handler.handle(call, _contacts.computeIfAbsent(call.member().id, id -> new LinkedHashMap<>())));
    }

    public synchronized Lady add(String name, int age, String location, boolean online, int beauty) {
        final Lady lady = new Lady(++_nextId, name, age, location, online, beauty);
        _ladies.put(lady.id, lady);
        return lady;
    }

    private static boolean matches(Lady lady, String name, boolean onlineOnly) {
        return (!onlineOnly || lady.online)
                && (name == null || lady.name.toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)));
    }

    /**
     * The orders the app's sort keys name; any other key lists ladies by id.
     */
    private static Comparator<Lady> order(String sort, Map<Long, Boolean> contacts) {
        final Comparator<Lady> byId = Comparator.comparingLong(lady -> lady.id);
        final Comparator<Lady> byBeauty = Comparator.<Lady>comparingInt(lady -> -lady.beauty).thenComparing(byId);
        switch (sort) {
            case "latest-entries-first":
                return byId.reversed();
            case "age-desc":
                return Comparator.<Lady>comparingInt(lady -> -lady.age).thenComparing(byId);
            case "age-asc":
                return Comparator.<Lady>comparingInt(lady -> lady.age).thenComparing(byId);
            case "beautiful-ladies-first":
                return byBeauty;
            case "contacts-with-beautiful-ladies-first":
                return Comparator.<Lady>comparingInt(lady -> contacts.containsKey(lady.id) ? 0 : 1).thenComparing(byBeauty);
            default:
                return byId;
        }
    }

    private static StubApiServer.Reply page(List<Lady> found, StubApiServer.Call call, Map<Long, Boolean> contacts) {
        final int skip = Integer.parseInt(call.query.getOrDefault("skip", "0"));
        final int limit = Integer.parseInt(call.query.getOrDefault("limit", "20"));
        final JsonArray ladies = new JsonArray();
        for (Lady lady : found.subList(Math.min(skip, found.size()), Math.min(skip + limit, found.size()))) {
            ladies.add(json(lady, contacts));
        }
        final JsonObject list = new JsonObject();
        list.add("ladies", ladies);
        list.addProperty("total", found.size());
        return StubApiServer.Reply.json(200, list);
    }

    private static JsonObject json(Lady lady, Map<Long, Boolean> contacts) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", lady.id);
        json.addProperty("public-id", lady.id);
        json.addProperty("name", lady.name);
        json.addProperty("age", lady.age);
        json.addProperty("location", lady.location);
        json.addProperty("availability", lady.online ? 1 : 0);
        json.addProperty("starred", contacts.containsKey(lady.id));
        return json;
    }

    /**
     * The lady as the member's lists show her, or null when there is no such lady.
     */
    JsonObject card(long ladyId, long memberId) {
        final Lady lady = _ladies.get(ladyId);
        return lady == null ? null : json(lady, _contacts.getOrDefault(memberId, new LinkedHashMap<>()));
    }
}
