package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the backend's exercise data, kept per signed-in user
 * ({@code Authorization: OAuth <token>} of a session that {@link AccountRoutes} knows):
 * <ul>
 * <li>{@code GET/POST v2/data/custom_exercises}, {@code PUT/DELETE v2/data/custom_exercises/<remoteId>}:
 * custom exercises (JSON bodies keyed by "remoteId"); PUT and DELETE of an unknown one answer 404.
 * <li>{@code POST v2/data/custom_workouts}, {@code PUT v2/data/custom_workouts/<workoutUUID>}: custom
 * workouts (keyed by "workoutUUID").
 * <li>{@code GET assets/fb/workout_plans_json/<type>.json}: the weeks of a workout plan, from the
 * server's "workout_plans" state, seeded with one plan of each type (404 for a plan it has not got);
 * no session needed.
 * <li>{@code POST v2/data/scheduled_workouts} stores a user's plan schedule and answers its id;
 * {@code GET v2/data/scheduled_workouts/<id>} reads it back.
 * </ul>
 */
public final class ExerciseRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        addPlan(server, "BuildMusclePlan", 8);
        addPlan(server, "GetActivePlan", 12);
        addPlan(server, "WeightLossPlan", 15);
        server.on("GET", "/v2/data/custom_exercises", r -> {
            Map<String, JsonNode> items = items(server, r, "custom_exercises");
            return items == null ? unauthorized() : new ArrayList<>(items.values());
        });
        server.on("POST", "/v2/data/custom_exercises", r -> put(server, r, "custom_exercises", r.json().path("remoteId").asText(""), false));
        server.on("PUT", "/v2/data/custom_exercises/([^/]+)", r -> put(server, r, "custom_exercises", r.group(0), true));
        server.on("DELETE", "/v2/data/custom_exercises/([^/]+)", r -> {
            Map<String, JsonNode> items = items(server, r, "custom_exercises");
            if (items == null) {
                return unauthorized();
            }
            return items.remove(r.group(0)) == null ? notFound() : Map.of("deleted", r.group(0));
        });
        server.on("POST", "/v2/data/custom_workouts", r -> put(server, r, "custom_workouts", r.json().path("workoutUUID").asText(""), false));
        server.on("PUT", "/v2/data/custom_workouts/([^/]+)", r -> put(server, r, "custom_workouts", r.group(0), false));
        server.on("GET", "/assets/fb/workout_plans_json/([^/]+)\\.json", r -> {
            Object plan = server.store("workout_plans").get(r.group(0));
            return plan == null ? notFound() : plan;
        });
        server.on("POST", "/v2/data/scheduled_workouts", r -> {
            Map<String, JsonNode> schedules = items(server, r, "scheduled_workouts");
            if (schedules == null) {
                return unauthorized();
            }
            String id = UUID.randomUUID().toString();
            schedules.put(id, r.json());
            return Map.of("id", id);
        });
        server.on("GET", "/v2/data/scheduled_workouts/([^/]+)", r -> {
            Map<String, JsonNode> schedules = items(server, r, "scheduled_workouts");
            if (schedules == null) {
                return unauthorized();
            }
            JsonNode schedule = schedules.get(r.group(0));
            return schedule == null ? notFound() : schedule;
        });
    }

    /**
     * A plan of ten weeks (the app's default length), each of five workout days (the most a week
     * takes): one circuit of three sets of the exercise in the app's assets, reps times each.
     */
    private static void addPlan(StubServer server, String type, int reps) {
        Map<String, Object> circuit = Map.of("sets", 3, "rest", "60",
                "exercises", List.of(Map.of("exerciseID", "1746", "reps", reps)));
        Map<String, Object> day = Map.of("workouts", List.of("1746"), "circuits", List.of(circuit));
        server.store("workout_plans").put(type, Collections.nCopies(10, Map.of("workoutDays", Collections.nCopies(5, day))));
    }

    /** Stores the request's JSON body under key; with mustExist an unknown key answers 404. */
    private static Object put(StubServer server, StubServer.Request r, String kind, String key, boolean mustExist) throws Exception {
        Map<String, JsonNode> items = items(server, r, kind);
        if (items == null) {
            return unauthorized();
        }
        if (key.isEmpty()) {
            return StubServer.Response.error(400, "A key is required");
        }
        if (mustExist && !items.containsKey(key)) {
            return notFound();
        }
        JsonNode item = r.json();
        items.put(key, item);
        return item;
    }

    /** The items of one kind of the request's signed-in user, or null without a known session. */
    private static Map<String, JsonNode> items(StubServer server, StubServer.Request request, String kind) {
        String token = request.token();
        String userId = token == null ? null : server.<String>store("sessions").get(token);
        return userId == null ? null
                : server.<Map<String, JsonNode>>store(kind).computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
    }

    private static StubServer.Response notFound() {
        return StubServer.Response.error(404, "Not found");
    }

    private static StubServer.Response unauthorized() {
        return StubServer.Response.error(401, "Invalid or missing session");
    }
}
