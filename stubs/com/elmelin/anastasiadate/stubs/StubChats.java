package com.elmelin.anastasiadate.stubs;

import com.elmelin.anastasiadate.stubs.StubApiServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the API server's chat part and the cam-share stream host: chats between a member
 * and a lady kept in memory (the lady's side is played by plain calls), attached chat photos and
 * ladies' playlists.
 */
public class StubChats {
    /** One chat of a member with a lady: its lines, state, the tokens' read positions, photos. */
    private static final class Chat {
        final List<JsonObject> lines = new ArrayList<>();
        final Map<String, Integer> cursors = new ConcurrentHashMap<>();
        final Map<String, byte[]> photos = new ConcurrentHashMap<>();
        String state = "active";
    }

    private final Map<String, Chat> _chats = new ConcurrentHashMap<>();
    private final Map<String, Boolean> _streams = new ConcurrentHashMap<>();
    private final AtomicLong _photoIds = new AtomicLong();
    private final StubApiServer _server;

    StubChats(StubApiServer server) {
        _server = server;
        server.route("POST", "/chats/(\\d+)/messages", call -> {
            if (call.member() == null) {
                return Reply.error(401, "Not logged in");
            }
            final JsonObject body = call.json();
            final Chat chat = chat(call.member().id, Long.parseLong(call.path.group(1)));
            synchronized (chat) {
                chat.lines.add(line("member", "message", string(body, "message"), string(body, "smiley")));
                chat.state = "active";
            }
            return Reply.json(200, new JsonObject());
        });
        server.route("POST", "/chats/(\\d+)/(read|busy|bye)", call -> {
            if (call.member() == null) {
                return Reply.error(401, "Not logged in");
            }
            final Chat chat = chat(call.member().id, Long.parseLong(call.path.group(1)));
            synchronized (chat) {
                if (call.path.group(2).equals("read")) {
                    for (JsonObject line : chat.lines) {
                        if (line.get("from").getAsString().equals("lady")) {
                            line.addProperty("read", true);
                        }
                    }
                } else {
                    chat.state = call.path.group(2).equals("busy") ? "busy" : "ended";
                }
            }
            return Reply.json(200, new JsonObject());
        });
        server.route("POST", "/notifications", call -> {
            if (call.member() == null) {
                return Reply.error(401, "Not logged in");
            }
            final JsonObject body = call.json();
            final JsonArray events = new JsonArray();
            for (JsonElement token : body.getAsJsonArray("tokens")) {
                final JsonElement chatId = body.getAsJsonObject("servers").get(token.getAsString());
                if (chatId == null) {
                    continue;
                }
                final Chat chat = chat(call.member().id, Long.parseLong(chatId.getAsString()));
                synchronized (chat) {
                    final int from = chat.cursors.getOrDefault(token.getAsString(), 0);
                    for (JsonObject line : chat.lines.subList(from, chat.lines.size())) {
                        if (line.get("from").getAsString().equals("lady")) {
                            final JsonObject event = line.deepCopy();
                            event.addProperty("token", token.getAsString());
                            events.add(event);
                        }
                    }
                    chat.cursors.put(token.getAsString(), chat.lines.size());
                }
            }
            return Reply.json(200, events);
        });
        server.route("POST", "/chat-attachments", call -> {
            if (call.member() == null) {
                return Reply.error(401, "Not logged in");
            }
            final String name = "chat-photo-" + _photoIds.incrementAndGet() + ".jpg";
            chat(call.member().id, Long.parseLong(call.query.get("server-id"))).photos.put(name, call.body);
            final JsonArray names = new JsonArray();
            names.add(name);
            return Reply.json(200, names);
        });
        server.route("GET", "/users/(\\d+)/photos/(chat-photo-\\d+\\.jpg)", call -> {
            for (Map.Entry<String, Chat> chat : _chats.entrySet()) {
                final byte[] photo = chat.getKey().startsWith(call.path.group(1) + ":")
                        ? chat.getValue().photos.get(call.path.group(2)) : null;
                if (photo != null) {
                    return new Reply(200, photo);
                }
            }
            return Reply.error(404, "No such photo");
        });
        server.route("GET", "/chats/(\\d+)/photos", call -> call.member() == null ? Reply.error(401, "Not logged in")
                : Reply.json(200, new ArrayList<>(chat(call.member().id, Long.parseLong(call.path.group(1))).photos.keySet())));
        server.route("POST", "/chats/(\\d+)/photos/removal", call -> {
            if (call.member() == null) {
                return Reply.error(401, "Not logged in");
            }
            final Chat chat = chat(call.member().id, Long.parseLong(call.path.group(1)));
            for (JsonElement image : call.json().getAsJsonArray("images")) {
                chat.photos.remove(image.getAsString());
            }
            return Reply.json(200, new JsonObject());
        });
        server.route("GET", "/streams/(\\d+)\\.m3u8", call -> _streams.containsKey(call.path.group(1))
                ? new Reply(200, ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\n" + call.path.group(1) + "-0.ts\n")
                        .getBytes(StandardCharsets.UTF_8))
                : Reply.error(404, "Not on air"));
    }

    /** The lady writes to the member (a text, or a smiley when smiley is not null). */
    public void ladySays(long memberId, long ladyId, String text, String smiley) {
        final Chat chat = chat(memberId, ladyId);
        synchronized (chat) {
            chat.lines.add(line("lady", "message", text, smiley));
        }
    }

    /** The lady ends the chat. */
    public void ladyBye(long memberId, long ladyId) {
        final Chat chat = chat(memberId, ladyId);
        synchronized (chat) {
            chat.lines.add(line("lady", "bye", null, null));
            chat.state = "ended";
        }
    }

    /** The chat's lines as "from: text" or "from: :smiley:", with "(read)" once read. */
    public List<String> lines(long memberId, long ladyId) {
        final List<String> lines = new ArrayList<>();
        final Chat chat = chat(memberId, ladyId);
        synchronized (chat) {
            for (JsonObject line : chat.lines) {
                lines.add(line.get("from").getAsString() + ": " + (line.has("text") ? line.get("text").getAsString()
                        : line.has("smiley") ? ":" + line.get("smiley").getAsString() + ":" : line.get("type").getAsString())
                        + (line.has("read") ? " (read)" : ""));
            }
        }
        return lines;
    }

    /** "active", "busy" (the member paused it) or "ended". */
    public String state(long memberId, long ladyId) {
        return chat(memberId, ladyId).state;
    }

    public List<String> photos(long memberId, long ladyId) {
        return new ArrayList<>(chat(memberId, ladyId).photos.keySet());
    }

    /** The lady goes on air: her playlist is served from then on. */
    public void startStream(long ladyId) {
        _streams.put(String.valueOf(ladyId), true);
    }

    /** Where the stream host answers; the app reads it from the system property "app.stream". */
    public String streamHost() {
        return _server.url() + "/streams";
    }

    private Chat chat(long memberId, long ladyId) {
        return _chats.computeIfAbsent(memberId + ":" + ladyId, key -> new Chat());
    }

    private static JsonObject line(String from, String type, String text, String smiley) {
        final JsonObject line = new JsonObject();
        line.addProperty("from", from);
        line.addProperty("type", type);
        if (text != null) {
            line.addProperty("text", text);
        }
        if (smiley != null) {
            line.addProperty("smiley", smiley);
        }
        return line;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}
