package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the backend's accounts: users with their sessions (access tokens), the
 * profile {@code v2/users/me}, premium status and subscriptions (the assets), the app settings
 * ({@code /appsupport/<package>/<version>/settings}) and account deletion. A signed request carries
 * {@code Authorization: OAuth <token>}. Nobody is premium unless the server's state says so. The
 * app settings hold the first run's questionnaire and the settings of the offer screens (starter
 * kit, its cancel popup, the last-chance offer and countdown), {@link #FIRST_RUN_SETTINGS}.
 */
public final class AccountRoutes implements StubServer.Routes {

    private static final String YEARLY = "com.fitnessbuddy.premium.instantheartrate.1y.30usd.trial.7d";

    /** The screens' texts (%1$s: the starter-kit variants, %2$s: the product the offers sell). */
    private static final String FIRST_RUN_SETTINGS = """
            {"ihr_onboarding_questionnaire": {"value": {"questions": [
              {"id": "1", "title": "Your goal", "question": "What brings you here?", "type": "single", "options": [
                {"id": 1, "text": "Manage my stress"}, {"id": 2, "text": "Get fitter"}, {"id": 3, "text": "Watch my heart health"}]},
              {"id": "2", "title": "Your week", "question": "How often are you active?", "type": "single", "dependantQuestionId": "1",
               "options": [{"id": 1, "text": "Rarely"}, {"id": 2, "text": "A few times a week"}, {"id": 3, "text": "Every day"}]}]}},
             "ihr-onboarding-starter-kit": {"screen-variants": [%1$s]},
             "premium-cancelled-popup": {"header-title": "Before you go", "header-sub-title": "Your plan is ready",
              "feature-title": "Premium gives you", "bottom-title": "7 days free", "bottom-sub-title": "Then yearly, cancel any time",
              "feature-icon-color": "e53935", "features": [{"icon": "premium", "title": "Unlimited measurements"},
                {"icon": "gift", "title": "Your personal program"}, {"icon": "close", "title": "Cancel any time"}],
              "purchase-btn": {"button-title": "Start free trial", "button-color": "#e53935", "button-title-color": "#ffffff",
               "button-url": "/asset/purchase?productIdentifier=%2$s"},
              "footer": {"footer-subtitle": "Terms of service", "footer-subtitle-color": "#757575"}},
             "premium-last-chance-override": {"title": "Last chance: 7 days free", "sub-title": "Then yearly, cancel any time",
              "bullet-icon-color": "e53935", "features": [{"title": "All premium features"}, {"title": "7 days free"},
                {"title": "Cancel any time"}], "footer": {"footer-subtitle": "Terms of service"},
              "purchase-btn": {"button-title": "Claim my trial", "button-url": "//asset/purchase?productIdentifier=%2$s"}},
             "last-chance": {"onboarding-last-chance": true, "day-count": "3"},
             "last-chance-counter": {"variant": "countdown", "countdown-last-chance": {"title": "Only now", "subtitle": "Premium for less",
              "description": "This offer ends when the count does.", "timer": "5",
              "premium-btn": {"text": "Get premium", "url": "/asset/purchase?productIdentifier=%2$s"}}}}
            """;

    /** A starter-kit variant, picked by the answer (%1$s) to the first question. */
    private static final String STARTER_KIT = """
            {"questionnaire-answers-matching-dictionary": {"1": "%1$s"}, "screen": {"program-name": "%2$s",
             "program-description": "A program made for your answer.", "image-url": "android.resource://com.tellalio.instantheartrate.full/drawable/heart_red",
             "features": ["Unlimited measurements", "Your heart rate report", "%3$s"], "product": {"id": "%4$s"},
             "btn-yes": {"url": "/asset/purchase?productIdentifier=%4$s"}}}""";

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
        String variants = String.join(", ", STARTER_KIT.formatted(1, "Calm heart", "Breathing exercises", YEARLY),
                STARTER_KIT.formatted(2, "Fit heart", "Workouts for your heart rate zones", YEARLY),
                STARTER_KIT.formatted(3, "Healthy heart", "Your resting heart rate trend", YEARLY));
        try {
            server.<Map<String, Object>>store("app_settings").computeIfAbsent("com.tellalio.instantheartrate.full",
                    k -> new ConcurrentHashMap<>()).putAll(StubServer.JSON.readValue(FIRST_RUN_SETTINGS.formatted(variants, YEARLY), Map.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
