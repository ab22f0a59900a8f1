package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in API server's lady profiles: a lady's profile with her photos (and their picture files),
 * who viewed it, each member's blocked ladies and the reports members send.
 */
public class StubProfiles {
    private final StubApiServer _server;
    private final Map<Long, JsonObject> _profiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> _pictures = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> _blocked = new ConcurrentHashMap<>();
    /** Lady id to the ids of the members who viewed her profile. */
    public final Map<Long, List<Long>> views = new ConcurrentHashMap<>();
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    StubProfiles(StubApiServer server) {
        _server = server;
        server.route("GET", "/members/(\\d+)", call -> {
            final StubApiServer.Member member = call.member();
            final JsonObject profile = _profiles.get(Long.parseLong(call.path.group(1)));
            if (member == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            return profile == null ? StubApiServer.Reply.error(404, "No such lady") : StubApiServer.Reply.json(200, profile);
        });
        server.route("POST", "/members/(\\d+)/watch", call -> {
            final StubApiServer.Member member = call.member();
            final long id = Long.parseLong(call.path.group(1));
            if (member == null || !_profiles.containsKey(id)) {
                return StubApiServer.Reply.error(member == null ? 401 : 404, "Can't view");
            }
            views.computeIfAbsent(id, lady -> new CopyOnWriteArrayList<>()).add(member.id);
            return StubApiServer.Reply.json(200, new JsonObject());
        });
        server.route("POST", "/members/(\\d+)/block", call -> {
            final StubApiServer.Member member = call.member();
            final long id = Long.parseLong(call.path.group(1));
            if (member == null || !_profiles.containsKey(id)) {
                return StubApiServer.Reply.error(member == null ? 401 : 404, "Can't block");
            }
            _blocked.computeIfAbsent(member.id, owner -> ConcurrentHashMap.newKeySet()).add(id);
            return StubApiServer.Reply.json(200, new JsonObject());
        });
        server.route("GET", "/blocked", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null || !String.valueOf(member.id).equals(call.query.get("token"))) {
                return StubApiServer.Reply.error(member == null ? 401 : 403, "Not your list");
            }
            return StubApiServer.Reply.json(200, new ArrayList<>(_blocked.getOrDefault(member.id, Set.of())));
        });
        server.route("POST", "/annals/reports", call -> {
            final StubApiServer.Member member = call.member();
            final JsonObject report = call.json();
            if (member == null || !String.valueOf(member.id).equals(report.get("reporter-user-id").getAsString())) {
                return StubApiServer.Reply.error(member == null ? 401 : 403, "Not your report");
            }
            reports.add(report);
            return StubApiServer.Reply.json(200, new JsonObject());
        });
        server.route("GET", "/members/(\\d+)/photos/(.+)", call -> {
            final byte[] picture = _pictures.get(call.path.group(1) + "/" + call.path.group(2));
            return picture == null ? StubApiServer.Reply.error(404, "No such photo") : new StubApiServer.Reply(200, picture);
        });
    }

    /**
     * Her profile, to fill with details ("height", "interviews", ...); the server hands it out as is.
     */
    public JsonObject addProfile(long id, String name) {
        final JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("public-id", id);
        profile.addProperty("name", name);
        profile.addProperty("enabled", true);
        profile.add("photos", new JsonArray());
        profile.add("chat-photos", new JsonArray());
        _profiles.put(id, profile);
        return profile;
    }

    /**
     * A photo of hers: "public" or "private" ones are profile photos, "paid" ones chat photos.
     */
    public void addPhoto(long id, String baseName, String type, byte[] picture) {
        final JsonObject photo = new JsonObject();
        photo.addProperty("type", type);
        photo.addProperty("base-name", baseName);
        photo.addProperty("url", _server.url() + "/members/" + id + "/photos/" + baseName);
        _profiles.get(id).getAsJsonArray(type.equals("paid") ? "chat-photos" : "photos").add(photo);
        _pictures.put(id + "/" + baseName, picture);
    }
}
