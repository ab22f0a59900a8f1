package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in API server's credits: packages on sale, each member's balance and auto-buy choice,
 * confirmation of store purchases (checked with the store; a package's credits are added once per
 * order id), bonuses, toll-free numbers and direct-call tokens.
 */
public class StubBilling {
    private final JsonArray _packages = new JsonArray();
    private final Map<Long, Integer> _credits = new ConcurrentHashMap<>();
    private final Map<Long, Boolean> _autoBuy = new ConcurrentHashMap<>();
    private final Set<String> _confirmedOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, String> _tollFreeNumbers = new ConcurrentHashMap<>();
    private final SecureRandom _random = new SecureRandom();

    StubBilling(StubApiServer server) {
        server.configuration().addProperty("direct-call-price", 10);
        server.route("GET", "/tokens", call -> {
            final JsonObject list = new JsonObject();
            list.add("packages", _packages);
            return StubApiServer.Reply.json(200, list);
        });
        server.route("GET", "/account", call -> {
            if (call.member() == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final JsonObject account = new JsonObject();
            account.addProperty("tokens", credits(call.member()));
            return StubApiServer.Reply.json(200, account);
        });
        server.route("GET", "/profile/settings", call -> {
            if (call.member() == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final JsonObject settings = new JsonObject();
            final Boolean autoBuy = _autoBuy.get(call.member().id);
            if (autoBuy != null) {
                final JsonObject auto = new JsonObject();
                auto.addProperty("enabled", autoBuy);
                settings.add("auto-buy", auto);
            }
            return StubApiServer.Reply.json(200, settings);
        });
        server.route("POST", "/clients/(\\d+)/purchases", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null || member.id != Long.parseLong(call.path.group(1))) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final JsonObject body = call.json();
            final String orderId = body.get("order-id").getAsString();
            final String productId = body.get("product-id").getAsString();
            final JsonObject receipt = JsonParser.parseString(body.get("receipt").getAsString()).getAsJsonObject();
            final JsonObject sold = find(productId);
            if (sold == null || !StubStore.verify(orderId, productId, receipt.get("purchaseToken").getAsString())) {
                return StubApiServer.Reply.error(400, "The store does not know this purchase");
            }
            if (_confirmedOrders.add(orderId)) {
                _credits.merge(member.id, sold.get("credits").getAsInt(), Integer::sum);
            }
            return StubApiServer.Reply.json(200, new JsonObject());
        });
        server.route("POST", "/clients/(\\d+)/bonuses", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null || member.id != Long.parseLong(call.path.group(1))) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            _credits.merge(member.id, call.json().get("credits").getAsInt(), Integer::sum);
            return new StubApiServer.Reply(200, "ok".getBytes());
        });
        server.route("GET", "/toll-free-numbers", call -> StubApiServer.Reply.json(200, _tollFreeNumbers));
        server.route("POST", "/direct-calls", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null || member.id != call.json().get("from").getAsLong()) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final JsonObject token = new JsonObject();
            token.addProperty("token", String.valueOf(100000 + _random.nextInt(900000)));
            return StubApiServer.Reply.json(201, token);
        });
    }

    public void addPackage(String productId, int credits, double price, String currency) {
        final JsonObject sold = new JsonObject();
        sold.addProperty("product-id", productId);
        sold.addProperty("credits", credits);
        sold.addProperty("price", price);
        sold.addProperty("currency", currency);
        _packages.add(sold);
    }

    public int credits(StubApiServer.Member member) {
        return _credits.getOrDefault(member.id, 0);
    }

    public void setCredits(StubApiServer.Member member, int credits) {
        _credits.put(member.id, credits);
    }

    public void setAutoBuy(StubApiServer.Member member, boolean enabled) {
        _autoBuy.put(member.id, enabled);
    }

    /** The number callers from the country (ISO code) dial. */
    public void setTollFreeNumber(String country, String number) {
        _tollFreeNumbers.put(country, number);
    }

    private JsonObject find(String productId) {
        for (int i = 0; i < _packages.size(); i++) {
            if (_packages.get(i).getAsJsonObject().get("product-id").getAsString().equals(productId)) {
                return _packages.get(i).getAsJsonObject();
            }
        }
        return null;
    }
}
