package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the API server's own-profile endpoints (old API and web API), photo upload and
 * e-mail confirmation, and for its feature switches. State lives in memory, per member.
 */
public class StubProfile {
    private static final List<String> ACCOUNT = Arrays.asList("first-name", "city");
    private static final List<String> INFO = Arrays.asList("birth-date", "height", "weight", "occupation",
            "interests", "character", "lady-looking-for.description");

    /** One member's profile. */
    public static final class Profile {
        public final Map<String, String> values = new LinkedHashMap<>();
        public final List<String> photos = new ArrayList<>();
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /** Web API changes waiting for review. */
        public final List<JsonObject> modifications = new ArrayList<>();
        public String email;
        public String confirmationCode;
        public boolean emailConfirmed;
    }

    private final Map<Long, Profile> _profiles = new ConcurrentHashMap<>();
    private final Set<String> _features = ConcurrentHashMap.newKeySet();

    public StubProfile(StubApiServer server) {
        server.route("GET", "/profile/account", call -> withProfile(call, profile -> part(profile, ACCOUNT, "register-date")));
        server.route("GET", "/profile/info", call -> withProfile(call, profile -> {
            final JsonObject info = part(profile, INFO);
            info.addProperty("photos", String.join(",", profile.photos));
            return info;
        }));
        server.route("POST", "/profile/account", call -> withProfile(call, profile -> save(profile, call.json(), ACCOUNT)));
        server.route("POST", "/profile/info", call -> withProfile(call, profile -> {
            final JsonObject body = call.json();
            if (body.has("photos")) {
                setPhotos(profile, Arrays.asList(body.get("photos").getAsString().split(",")));
            }
            return save(profile, body, INFO);
        }));
        server.route("POST", "/profile/photos", call -> withProfile(call, profile -> {
            final String path = "/users/" + call.member().id + "/photos/" + UUID.randomUUID() + ".jpg";
            profile.files.put(path, call.body);
            profile.photos.add(path);
            return path;
        }));
        server.route("GET", "(/users/\\d+/photos/[^/]+)", call -> {
            for (Profile profile : _profiles.values()) {
                final byte[] file = profile.files.get(call.path.group(1));
                if (file != null) {
                    return new StubApiServer.Reply(200, file);
                }
            }
            return StubApiServer.Reply.error(404, "No such photo");
        });
        server.route("GET", "/features/([^/]+)", call -> _features.contains(call.path.group(1))
                ? StubApiServer.Reply.json(200, new JsonObject()) : StubApiServer.Reply.error(404, "Feature is off"));
        server.route("POST", "/web-api/profile", call -> withProfile(call, profile -> {
            final JsonObject body = call.json();
            final Map<String, String> values = new HashMap<>();
            for (String[] names : new String[][]{{"first-name", "first-name"}, {"birth-date", "birth-date"},
                    {"height", "height"}, {"weight", "weight"}, {"city", "city"}, {"interests", "interests"},
                    {"about-myself", "character"}, {"profession", "occupation"}}) {
                final JsonElement value = body.get(names[0]);
                values.put(names[1], value == null ? "" : value.getAsString());
            }
            final JsonElement form = body.get("search-form");
            final JsonElement description = form == null ? null : form.getAsJsonObject().get("description");
            values.put("lady-looking-for.description", description == null ? "" : description.getAsString());
            profile.values.putAll(values);
            final List<String> photos = new ArrayList<>();
            if (body.has("photo")) {
                photos.add(body.get("photo").getAsString());
            }
            if (body.has("photos")) {
                body.get("photos").getAsJsonArray().forEach(photo -> photos.add(photo.getAsString()));
            }
            setPhotos(profile, photos);
            return body;
        }));
        server.route("POST", "/web-api/users/(\\d+)/profile-modifications", call -> {
            if (call.member() == null || call.member().id != Long.parseLong(call.path.group(1))) {
                return StubApiServer.Reply.error(403, "Not your profile");
            }
            final JsonObject body = call.json();
            profile(call.member()).modifications.add(body);
            return StubApiServer.Reply.json(201, body);
        });
        server.route("GET", "/members/(\\d+)/email-confirmed", call -> ownProfile(call, profile -> profile.emailConfirmed
                ? StubApiServer.Reply.json(200, new JsonObject()) : StubApiServer.Reply.error(403, "E-mail not confirmed")));
        server.route("POST", "/members/(\\d+)/email-confirmation", call -> ownProfile(call, profile -> {
            profile.confirmationCode = UUID.randomUUID().toString();
            return StubApiServer.Reply.json(200, new JsonObject());
        }));
        server.route("PUT", "/members/(\\d+)/email", call -> ownProfile(call, profile -> {
            profile.email = call.json().get("email").getAsString();
            profile.emailConfirmed = false;
            profile.confirmationCode = UUID.randomUUID().toString();
            return StubApiServer.Reply.json(200, new JsonObject());
        }));
    }

    /** The member's profile, made on first use from the member's account. */
    public Profile profile(StubApiServer.Member member) {
        return _profiles.computeIfAbsent(member.id, id -> {
            final Profile profile = new Profile();
            profile.values.put("first-name", member.name);
            profile.values.put("register-date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            profile.email = member.email;
            return profile;
        });
    }

    public void setFeature(String key, boolean on) {
        if (on) {
            _features.add(key);
        } else {
            _features.remove(key);
        }
    }

    private interface Action {
        Object apply(Profile profile);
    }

    private StubApiServer.Reply withProfile(StubApiServer.Call call, Action action) {
        if (call.member() == null) {
            return StubApiServer.Reply.error(401, "Not logged in");
        }
        final Object result;
        synchronized (this) {
            result = action.apply(profile(call.member()));
        }
        return result instanceof StubApiServer.Reply ? (StubApiServer.Reply) result
                : result instanceof String ? new StubApiServer.Reply(200, ((String) result).getBytes())
                : StubApiServer.Reply.json(200, result);
    }

    private StubApiServer.Reply ownProfile(StubApiServer.Call call, Action action) {
        if (call.member() != null && call.member().id != Long.parseLong(call.path.group(1))) {
            return StubApiServer.Reply.error(403, "Not your profile");
        }
        return withProfile(call, action);
    }

    private static JsonObject part(Profile profile, List<String> keys, String... readOnly) {
        final JsonObject part = new JsonObject();
        for (String key : keys) {
            part.addProperty(key, profile.values.getOrDefault(key, ""));
        }
        for (String key : readOnly) {
            part.addProperty(key, profile.values.get(key));
        }
        return part;
    }

    private static JsonObject save(Profile profile, JsonObject body, List<String> keys) {
        for (String key : keys) {
            if (body.has(key)) {
                profile.values.put(key, body.get(key).getAsString());
            }
        }
        return new JsonObject();
    }

    /** Only photos the member uploaded may be named; the others are left out. */
    private static void setPhotos(Profile profile, List<String> photos) {
        profile.photos.clear();
        for (String photo : photos) {
            if (profile.files.containsKey(photo)) {
                profile.photos.add(photo);
            }
        }
    }
}
