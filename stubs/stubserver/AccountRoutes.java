package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in endpoints of the backend's accounts: users with their sessions (access tokens), the
 * profile {@code v2/users/me}, premium status and subscriptions (the assets), the app settings
 * ({@code /appsupport/<package>/<version>/settings}) and account deletion. A signed request carries
 * {@code Authorization: OAuth <token>}. Nobody is premium unless the server's state says so.
 */
public final class AccountRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("GET", "/v2/users/me", r -> {
            String userId = userId(server, r);
            return userId == null ? unauthorized() : server.store("users").get(userId);
        });
        server.on("PUT", "/v2/users/me", r -> {
            String userId = userId(server, r);
            if (userId == null) {
                return unauthorized();
            }
            Map<String, Object> profile = server.<Map<String, Object>>store("users").get(userId);
            JsonNode changes = StubServer.JSON.readTree(r.params.getOrDefault("json", "{}"));
            profile.putAll(StubServer.JSON.convertValue(changes, Map.class));
            profile.put("id", userId);
            return profile;
        });
        server.on("DELETE", "/v2/users/me", r -> {
            String userId = userId(server, r);
            if (userId == null) {
                return unauthorized();
            }
            server.store("users").remove(userId);
            server.store("premium").remove(userId);
            server.store("subscriptions").remove(userId);
            server.<String>store("sessions").values().removeIf(userId::equals);
            return Map.of("success", true);
        });
        server.on("GET", "/v2/assets/com\\.fitnessbuddy\\.premium", r -> {
            String userId = userId(server, r);
            if (userId == null) {
                return unauthorized();
            }
            Object status = server.store("premium").get(userId);
            return status != null ? status : Map.of("status", "inactive");
        });
        server.on("GET", "/v2/assets/com\\.fitnessbuddy\\.coaching", r -> {
            String userId = userId(server, r);
            if (userId == null) {
                return unauthorized();
            }
            List<Map<String, Object>> subscriptions = new ArrayList<>();
            Map<String, Boolean> activated = server.<Map<String, Boolean>>store("subscriptions").getOrDefault(userId, Map.of());
            activated.forEach((name, on) -> subscriptions.add(Map.of("name", name, "activated", on)));
            return Map.of("subscriptions", subscriptions);
        });
        server.on("GET", "/appsupport/([^/]+)/(\\d+)/settings",
                r -> server.store("app_settings").getOrDefault(r.group(0), Map.of()));
    }

    /** Makes a user with the given email and signs them in; returns {user id, access token}. */
    public static String[] createUser(StubServer server, String email) {
        String userId = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("id", userId);
        profile.put("email", email);
        profile.put("created", System.currentTimeMillis());
        server.store("users").put(userId, profile);
        server.store("sessions").put(token, userId);
        return new String[]{userId, token};
    }

    private static String userId(StubServer server, StubServer.Request request) {
        String token = request.token();
        return token == null ? null : server.<String>store("sessions").get(token);
    }

    private static StubServer.Response unauthorized() {
        return StubServer.Response.error(401, "Invalid or missing session");
    }
}
