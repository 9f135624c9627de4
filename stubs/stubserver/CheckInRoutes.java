package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in endpoints of the backend's check-ins. Each user's check-ins are kept by their
 * "remoteid"; every stored one gets the next "sequence" number, so a client pages through the
 * changes after the last one it has seen.
 * <ul>
 * <li>{@code POST /v2/checkins}, form "json" = an array of check-ins: stores them, answers {"checkins": [...]}.
 * <li>{@code GET /v2/checkins?after=<sequence>&limit=<n>}: the changes after that sequence, oldest
 * first, {"checkins": [...], "has_more": ...}; deleted check-ins come too, with "deleted": true.
 * </ul>
 * Both need {@code Authorization: OAuth <token>} of a session that {@link AccountRoutes} knows.
 */
public final class CheckInRoutes implements StubServer.Routes {

    private final AtomicLong sequence = new AtomicLong();

    @Override
    public void register(StubServer server) {
        server.on("POST", "/v2/checkins", r -> {
            Map<String, ObjectNode> checkIns = checkIns(server, r);
            if (checkIns == null) {
                return unauthorized();
            }
            JsonNode items = StubServer.JSON.readTree(r.params.getOrDefault("json", "[]"));
            for (JsonNode item : items) {
                if (!item.isObject() || !item.hasNonNull("remoteid") || !item.hasNonNull("type")) {
                    return StubServer.Response.error(400, "Each check-in needs a remoteid and a type");
                }
            }
            List<ObjectNode> stored = new ArrayList<>();
            for (JsonNode item : items) {
                ObjectNode checkIn = ((ObjectNode) item).deepCopy();
                checkIn.put("user_id", server.<String>store("sessions").get(r.token()));
                checkIn.put("sequence", sequence.incrementAndGet());
                checkIns.put(checkIn.get("remoteid").asText(), checkIn);
                stored.add(checkIn);
            }
            return Map.of("checkins", stored);
        });
        server.on("GET", "/v2/checkins", r -> {
            Map<String, ObjectNode> checkIns = checkIns(server, r);
            if (checkIns == null) {
                return unauthorized();
            }
            long after = Long.parseLong(r.params.getOrDefault("after", "0"));
            int limit = Integer.parseInt(r.params.getOrDefault("limit", "100"));
            List<ObjectNode> changes = new ArrayList<>();
            for (ObjectNode checkIn : checkIns.values()) {
                if (checkIn.get("sequence").asLong() > after) {
                    changes.add(checkIn);
                }
            }
            changes.sort(Comparator.comparingLong(c -> c.get("sequence").asLong()));
            return Map.of("checkins", changes.subList(0, Math.min(limit, changes.size())),
                    "has_more", changes.size() > limit);
        });
    }

    /** The check-ins of the request's signed-in user, or null without a known session. */
    private static Map<String, ObjectNode> checkIns(StubServer server, StubServer.Request request) {
        String token = request.token();
        String userId = token == null ? null : server.<String>store("sessions").get(token);
        return userId == null ? null
                : server.<Map<String, ObjectNode>>store("checkins").computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
    }

    private static StubServer.Response unauthorized() {
        return StubServer.Response.error(401, "Invalid or missing session");
    }
}
