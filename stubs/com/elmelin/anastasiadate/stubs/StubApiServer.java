package com.elmelin.anastasiadate.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's API server (no host of it can be had): a JDK HTTP server on a loopback
 * port with its state in memory. Each part of the server adds its endpoints with route(); JSON
 * names are kebab case, as the app's Request writes them.
 */
public class StubApiServer {
    /** The system property the app's EnvironmentEndpointsSet reads for its default environment. */
    public static final String SETTING = "app.server.production";

    public interface Handler {
        Reply handle(Call call);
    }

    /** One request: the path groups of its route, its query, body and session. */
    public final class Call {
        public final Matcher path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange _exchange;

        Call(HttpExchange exchange, Matcher path, byte[] body) {
            _exchange = exchange;
            this.path = path;
            this.body = body;
            final String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                final String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }

        public JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        public String header(String name) {
            return _exchange.getRequestHeaders().getFirst(name);
        }

        /** The member whose session the request carries, or null. */
        public Member member() {
            final String token = header("X-Session");
            return token == null ? null : _sessions.get(token);
        }
    }

    public static final class Reply {
        final int code;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public static Reply json(int code, Object body) {
            return new Reply(code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply error(int code, String... errors) {
            final JsonObject body = new JsonObject();
            body.add("errors", GSON.toJsonTree(errors));
            return json(code, body);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static final class Member {
        public final long id;
        public final String email;
        public final String name;
        final String password;
        public final String reactToken = UUID.randomUUID().toString();

        Member(long id, String email, String password, String name) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = name;
        }

        JsonObject user() {
            final JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("name", name);
            user.addProperty("vip", false);
            return user;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Reply UNAUTHORIZED = Reply.error(401, "Not logged in");

    private final List<Object[]> _routes = new ArrayList<>();
    public final StubChats chats = new StubChats(this);
    private final Map<String, Member> _members = new ConcurrentHashMap<>();
    private final Map<String, Member> _sessions = new ConcurrentHashMap<>();
    public final StubProfiles profiles = new StubProfiles(this);
    private final Map<String, byte[]> _smileys = new ConcurrentHashMap<>();
    private final JsonObject _configuration = new JsonObject();
    private final JsonObject _dictionaries = new JsonObject();
    private final AtomicLong _ids = new AtomicLong(1000);
    private HttpServer _server;
    /** Registration, reminders and the sign-in providers' links. */
    public final StubAccounts accounts;
    public final StubBilling billing = new StubBilling(this);
    public final StubLadies ladies = new StubLadies(this);
    public final StubProfile profile = new StubProfile(this);
    public final StubLetters letters = new StubLetters(this);
    public final StubCorrespondence correspondence = new StubCorrespondence(this);
    public final StubLoginLinks loginLinks = new StubLoginLinks(this);
    public final StubPushes pushes = new StubPushes(this);
    public final StubAnalytics analytics = new StubAnalytics(this);

    public StubApiServer() {
        route("POST", "/auth/login", call -> {
            final JsonObject body = call.json();
            final Member member = _members.get(body.get("email").getAsString());
            if (member == null || !member.password.equals(body.get("password").getAsString())) {
                return Reply.error(403, "Wrong e-mail or password");
            }
            return login(member);
        });
        route("POST", "/auth/logout", call -> {
            final String token = call.header("X-Session");
            return token != null && _sessions.remove(token) != null ? Reply.json(200, new JsonObject()) : UNAUTHORIZED;
        });
        route("GET", "/auth", call -> call.member() == null ? UNAUTHORIZED
                : Reply.json(200, session(call.header("X-Session"), call.member())));
        route("GET", "/identity", call -> {
            final Member member = call.member();
            if (member == null) {
                return UNAUTHORIZED;
            }
            final JsonObject identity = new JsonObject();
            identity.addProperty("id", String.valueOf(member.id));
            identity.addProperty("email", member.email);
            return Reply.json(200, identity).header("X-Token", member.reactToken);
        });
        route("GET", "/configuration", call -> Reply.json(200, _configuration));
        route("GET", "/smileys", call -> {
            final JsonArray smileys = new JsonArray();
            for (String name : _smileys.keySet()) {
                final JsonObject smiley = new JsonObject();
                smiley.addProperty("name", name);
                smiley.addProperty("url", url() + "/smiley-files/" + name);
                smileys.add(smiley);
            }
            final JsonObject list = new JsonObject();
            list.add("smileys", smileys);
            list.add("extended-smileys", new JsonArray());
            return Reply.json(200, list);
        });
        route("GET", "/smiley-files/(.+)", call -> {
            final byte[] picture = _smileys.get(call.path.group(1));
            return picture == null ? Reply.error(404, "No such smiley") : new Reply(200, picture);
        });
        route("GET", "/dictionaries", call -> Reply.json(200, _dictionaries));
        route("GET", "/dictionaries/([^/]+)", call -> {
            final JsonElement dictionary = _dictionaries.get(call.path.group(1));
            return dictionary == null ? Reply.error(404, "No such dictionary") : Reply.json(200, dictionary);
        });
        accounts = new StubAccounts(this);
    }

    /** Adds an endpoint; the path is a regular expression whose groups the handler reads. */
    public final void route(String method, String path, Handler handler) {
        synchronized (_routes) {
            _routes.add(new Object[]{method, Pattern.compile(path), handler});
        }
    }

    public Member addMember(String email, String password, String name) {
        final Member member = new Member(_ids.incrementAndGet(), email, password, name);
        _members.put(email, member);
        return member;
    }

    /** The member with this e-mail, or null. */
    Member member(String email) {
        return _members.get(email);
    }

    /** Opens a session of the member: the reply a login answers with. */
    Reply login(Member member) {
        final String token = UUID.randomUUID().toString();
        _sessions.put(token, member);
        return Reply.json(200, session(token, member));
    }

    /** The application configuration the server hands out; change it to change the answers. */
    public JsonObject configuration() {
        return _configuration;
    }

    public void addSmiley(String name, byte[] picture) {
        _smileys.put(name, picture);
    }

    public void addDictionary(String name, JsonElement dictionary) {
        _dictionaries.add(name, dictionary);
    }

    /** Starts on a free loopback port and points the app's default environment and its analytics here. */
    public StubApiServer start() throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", this::serve);
        _server.start();
        System.setProperty(SETTING, url());
        System.setProperty(StubAnalytics.SETTING, url());
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private static JsonObject session(String token, Member member) {
        final JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.add("user", member.user());
        return session;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply = Reply.error(404, "No such endpoint");
        try (InputStream in = exchange.getRequestBody()) {
            final byte[] body = in.readAllBytes();
            final List<Object[]> routes;
            synchronized (_routes) {
                routes = new ArrayList<>(_routes);
            }
            for (Object[] route : routes) {
                final Matcher matcher = ((Pattern) route[1]).matcher(exchange.getRequestURI().getPath());
                if (route[0].equals(exchange.getRequestMethod()) && matcher.matches()) {
                    reply = ((Handler) route[2]).handle(new Call(exchange, matcher, body));
                    break;
                }
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
