package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the plan endpoints, which can't be had here: a user's run of a curriculum, started
 * with {@code POST /v2/users/<user>/curriculums} (curriculumId, startDate) and read with
 * {@code GET /v2/users/<user>/curriculums/<curriculum>} (404 until started). Runs live in the
 * server's state; starting a run that exists answers the existing one. The lesson page
 * {@code GET /curriculums/?id=<lesson>&lesson=<n>} shows lesson n with a link that answers the JSON
 * {@code {"lesson": id, "completed": true}}, and with nextLessonBtn=true a link to lesson n + 1.
 */
public final class PlanRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Map<String, Map<String, Object>> runs = server.store("plan.curriculums");
        server.on("GET", "/v2/users/([^/]+)/curriculums/([^/]+)", request -> {
            Map<String, Object> run = runs.get(request.group(0) + "/" + request.group(1));
            return run != null ? run : StubServer.Response.error(404, "curriculum not started");
        });
        server.on("GET", "/curriculums/", request -> {
            String id = request.params.getOrDefault("id", "");
            int lesson = Integer.parseInt(request.params.getOrDefault("lesson", "1"));
            StringBuilder page = new StringBuilder("<html><body><h1>Lesson ").append(lesson).append("</h1>")
                    .append("<a href=\"/curriculums/done?id=").append(id).append("\">Done</a>");
            if ("true".equals(request.params.get("nextLessonBtn"))) {
                String next = id.replaceAll("-\\d+$", "-" + (lesson + 1));
                page.append(" <a href=\"/curriculums/?id=").append(next).append("&lesson=").append(lesson + 1)
                        .append("&nextLessonBtn=true\">Next lesson</a>");
            }
            return new StubServer.Response(200, page.append("</body></html>").toString(), "text/html");
        });
        server.on("GET", "/curriculums/done", request -> {
            Map<String, Object> done = new LinkedHashMap<>();
            done.put("lesson", request.params.get("id"));
            done.put("completed", true);
            return done;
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
