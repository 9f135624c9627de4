package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the education library's record endpoints, which can't be had here: tables of
 * records, each {@code {"id", "fields"}}, read with {@code GET /edulib/v0/<table>} and paged by
 * {@code pageSize} and {@code offset} (the response carries the next {@code offset} while more
 * records remain). The tables live in the server's state, seeded with a few categories, courses,
 * articles, authors and tags; links between records are lists of record ids. The app's remote
 * settings ({@code education-library}) carry the endpoints' URLs, two records a page.
 */
public final class EducationRoutes implements StubServer.Routes {

    private static final String PATH = "edulib/v0/";
    private static final String APP_PACKAGE = "com.tellalio.instantheartrate.full";
    private static final int MAX_PAGE_SIZE = 100;

    @Override
    public void register(StubServer server) {
        seed(server);
        server.on("GET", "/edulib/v0/(\\w+)", request -> page(table(server, request.group(0)), request));
        // The app finds the library's endpoints in its remote settings.
        Map<String, Object> library = new HashMap<>();
        library.put("enabled", true);
        for (String table : new String[]{"categories", "courses", "articles", "authors", "tags"}) {
            library.put(table + "-url", server.url() + PATH + table + "?pageSize=2");
        }
        server.<Map<String, Object>>store("app_settings")
                .computeIfAbsent(APP_PACKAGE, k -> new ConcurrentHashMap<>()).put("education-library", library);
    }

    /** The table's store: record id to fields. */
    public static Map<String, Map<String, Object>> table(StubServer server, String name) {
        return server.store("edulib." + name);
    }

    private static Object page(Map<String, Map<String, Object>> table, StubServer.Request request) {
        List<String> ids = new ArrayList<>(table.keySet());
        ids.sort(null);
        int pageSize = Math.min(Integer.parseInt(request.params.getOrDefault("pageSize", "" + MAX_PAGE_SIZE)), MAX_PAGE_SIZE);
        int from = Integer.parseInt(request.params.getOrDefault("offset", "0"));
        int to = Math.min(from + pageSize, ids.size());
        List<Map<String, Object>> records = new ArrayList<>();
        for (String id : ids.subList(Math.min(from, to), to)) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", id);
            record.put("fields", table.get(id));
            records.add(record);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("records", records);
        if (to < ids.size()) {
            body.put("offset", String.valueOf(to));
        }
        return body;
    }

    private static void seed(StubServer server) {
        put(server, "authors", "recA1", "author_name", "Dr. Ada Hart");
        put(server, "tags", "recT1", "tag_name", "Heart rate");
        put(server, "tags", "recT2", "tag_name", "Sleep");
        put(server, "articles", "recR1", "article_name", "What is a resting heart rate?", "author", List.of("recA1"),
                "tags", List.of("recT1"), "content", "Your resting heart rate is the number of beats per minute while you are at rest.");
        put(server, "articles", "recR2", "article_name", "How sleep affects your heart", "author", List.of("recA1"),
                "tags", List.of("recT2"), "content", "During deep sleep your heart rate slows down.");
        put(server, "articles", "recR3", "article_name", "Heart rate zones for training", "author", List.of("recA1"),
                "tags", List.of("recT1"), "premium", true, "content", "Training zones are ranges of your maximum heart rate.");
        put(server, "articles", "recR4", "article_name", "A heart-healthy week", "author", List.of("recA1"),
                "content", "Plan seven days of movement, food and rest.");
        put(server, "courses", "recC1", "course_name", "Heart basics", "description", "What your heart rate tells you.",
                "title_color", "#FFFFFF", "articles", List.of("recR1", "recR3"));
        put(server, "courses", "recC2", "course_name", "Better sleep", "description", "Sleep and your heart.",
                "title_color", "#FFFFFF", "articles", List.of("recR2"));
        put(server, "courses", "recC3", "course_name", "Heart health program", "description", "A premium program.",
                "title_color", "#FFEB3B", "premium", true, "articles", List.of("recR4"));
        put(server, "categories", "recG1", "title", "Start here", "courses", List.of("recC1", "recC2"));
        put(server, "categories", "recG2", "title", "Programs", "courses", List.of("recC3"));
    }

    private static void put(StubServer server, String table, String id, Object... fields) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put((String) fields[i], fields[i + 1]);
        }
        table(server, table).put(id, map);
    }
}
