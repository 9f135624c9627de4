package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the plan endpoints, which can't be had here: a user's run of a curriculum, started
 * with {@code POST /v2/users/<user>/curriculums} (curriculumId, startDate) and read with
 * {@code GET /v2/users/<user>/curriculums/<curriculum>} (404 until started). Runs live in the
 * server's state; starting a run that exists answers the existing one.
 */
public final class PlanRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Map<String, Map<String, Object>> runs = server.store("plan.curriculums");
        server.on("GET", "/v2/users/([^/]+)/curriculums/([^/]+)", request -> {
            Map<String, Object> run = runs.get(request.group(0) + "/" + request.group(1));
            return run != null ? run : StubServer.Response.error(404, "curriculum not started");
        });
        server.on("POST", "/v2/users/([^/]+)/curriculums", request -> {
            String userId = request.group(0);
            String curriculumId = request.params.get("curriculumId");
            String startDate = request.params.get("startDate");
            if (curriculumId == null || startDate == null) {
                return StubServer.Response.error(400, "curriculumId and startDate are required");
            }
            return runs.computeIfAbsent(userId + "/" + curriculumId, key -> {
                Map<String, Object> run = new LinkedHashMap<>();
                run.put("id", key);
                run.put("curriculumId", curriculumId);
                run.put("userId", userId);
                run.put("startDate", startDate);
                return run;
            });
        });
    }
}
