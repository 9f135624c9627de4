package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the medicine endpoints (glucose items), which can't be had here. Each signed-in user
 * has their own items: {@code GET v2/glucose/items} lists them as {@code {"data": [...]}},
 * {@code POST} adds the item sent as the "json" form field, {@code PUT v2/glucose/items/<id>}
 * replaces it and {@code DELETE} removes it, each answering the item.
 */
public final class ProfileRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Map<String, Map<String, Object>> items = server.store("profile.glucoseItems");
        server.on("GET", "/v2/glucose/items", r -> {
            Map<String, Object> own = own(server, items, r);
            return own == null ? unauthorized() : Map.of("data", new ArrayList<>(own.values()));
        });
        server.on("POST", "/v2/glucose/items", r -> {
            Map<String, Object> own = own(server, items, r);
            if (own == null) return unauthorized();
            Map<String, Object> item = parse(r);
            if (item == null) return StubServer.Response.error(400, "json is required");
            item.putIfAbsent("id", UUID.randomUUID().toString());
            own.put(String.valueOf(item.get("id")), item);
            return item;
        });
        server.on("PUT", "/v2/glucose/items/([^/]+)", r -> {
            Map<String, Object> own = own(server, items, r);
            if (own == null) return unauthorized();
            Map<String, Object> item = parse(r);
            if (item == null) return StubServer.Response.error(400, "json is required");
            if (!own.containsKey(r.group(0))) return StubServer.Response.error(404, "no such item");
            item.put("id", r.group(0));
            own.put(r.group(0), item);
            return item;
        });
        server.on("DELETE", "/v2/glucose/items/([^/]+)", r -> {
            Map<String, Object> own = own(server, items, r);
            if (own == null) return unauthorized();
            Object item = own.remove(r.group(0));
            return item != null ? item : StubServer.Response.error(404, "no such item");
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> own(StubServer server, Map<String, Map<String, Object>> items, StubServer.Request r) {
        String token = r.token();
        String userId = token == null ? null : server.<String>store("sessions").get(token);
        return userId == null ? null : items.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(StubServer.Request r) throws Exception {
        String json = r.params.get("json");
        return json == null ? null : StubServer.JSON.readValue(json, LinkedHashMap.class);
    }

    private static StubServer.Response unauthorized() {
        return StubServer.Response.error(401, "Invalid or missing session");
    }
}
