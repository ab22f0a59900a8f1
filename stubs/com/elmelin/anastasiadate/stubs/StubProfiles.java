package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in API server's lady profiles: a lady of StubLadies with her details and photos (and their
 * picture files), who viewed her profile, each member's blocked ladies and the reports members send.
 */
public class StubProfiles {
    private final StubApiServer _server;
    private final Map<Long, JsonObject> _details = new ConcurrentHashMap<>();
    private final Map<String, byte[]> _pictures = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> _blocked = new ConcurrentHashMap<>();
    /** Lady id to the ids of the members who viewed her profile. */
    public final Map<Long, List<Long>> views = new ConcurrentHashMap<>();
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    private interface Handler {
        StubApiServer.Reply handle(StubApiServer.Call call, StubApiServer.Member member, long ladyId, JsonObject card);
    }

    StubProfiles(StubApiServer server) {
        _server = server;
        route("GET", "/members/(\\d+)", (call, member, id, card) -> {
            for (Map.Entry<String, JsonElement> detail : details(id).entrySet()) {
                card.add(detail.getKey(), detail.getValue());
            }
            card.addProperty("enabled", true);
            return StubApiServer.Reply.json(200, card);
        });
        route("POST", "/members/(\\d+)/watch", (call, member, id, card) -> {
            views.computeIfAbsent(id, lady -> new CopyOnWriteArrayList<>()).add(member.id);
            return StubApiServer.Reply.json(200, new JsonObject());
        });
        route("POST", "/members/(\\d+)/block", (call, member, id, card) -> {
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
            if (call.member() == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final byte[] picture = _pictures.get(call.path.group(1) + "/" + call.path.group(2));
            return picture == null ? StubApiServer.Reply.error(404, "No such photo") : new StubApiServer.Reply(200, picture);
        });
    }

    /**
     * An endpoint on one lady for signed-in members; 404 when there is no such lady.
     */
    private void route(String method, String path, Handler handler) {
        _server.route(method, path, call -> {
            final StubApiServer.Member member = call.member();
            if (member == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final long id = Long.parseLong(call.path.group(1));
            final JsonObject card = _server.ladies.card(id, member.id);
            return card == null ? StubApiServer.Reply.error(404, "No such lady") : handler.handle(call, member, id, card);
        });
    }

    /**
     * Her details beyond her card ("height", "interviews", ...), handed out with her profile.
     */
    public JsonObject details(long ladyId) {
        return _details.computeIfAbsent(ladyId, id -> {
            final JsonObject details = new JsonObject();
            details.add("photos", new JsonArray());
            details.add("chat-photos", new JsonArray());
            return details;
        });
    }

    /**
     * A photo of hers: "public" or "private" ones are profile photos, "paid" ones chat photos; her
     * first public one is her main photo. Pictures are for signed-in members.
     */
    public void addPhoto(long ladyId, String baseName, String type, byte[] picture) {
        final JsonObject photo = new JsonObject();
        photo.addProperty("type", type);
        photo.addProperty("base-name", baseName);
        photo.addProperty("url", _server.url() + "/members/" + ladyId + "/photos/" + baseName);
        details(ladyId).getAsJsonArray(type.equals("paid") ? "chat-photos" : "photos").add(photo);
        if (type.equals("public") && !details(ladyId).has("photo-uri")) {
            details(ladyId).addProperty("thumb-name", baseName);
            details(ladyId).addProperty("photo-uri", photo.get("url").getAsString());
        }
        _pictures.put(ladyId + "/" + baseName, picture);
    }
}
