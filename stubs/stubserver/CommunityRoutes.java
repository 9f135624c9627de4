package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the community-side endpoints, which can't be had here. Devices and apps: the
 * catalogue of remote services with each user's connections ({@code GET /v2/remoteservices}),
 * the connect page that connects one and answers its JSON ({@code GET /v2/connect/<service>/authorize}),
 * and a sync of a connected one ({@code POST /v2/remoteservices/<service>/sync}). Login tokens:
 * a one-time code for the signed-in user ({@code POST /v2/logintoken}). Likes: the users who
 * liked an item ({@code GET /v2/<parent type>/<parent id>/likes}) and one user's row
 * ({@code GET /v2/community/users/<id>}); a user's name is their profile's "name", else their email.
 * Referrals: a signed-in user who opens a referral link ({@code GET /v2/referrals/invite?referrer=})
 * joins the referrer's friends; every three friends earn one credit ({@code GET /v2/referrals/history},
 * {@code GET /v2/referrals/credits}); redeeming turns the credits into a month of premium each, from
 * an award ({@code POST /v2/referrals/redeem}). News feed: the public posts, newest first, with
 * their comments ({@code GET /v2/newsfeeds/discover}). Glucose questionnaire: its questions in the
 * app settings (key glucose_questionnaire) and each user's answers by question id, which a save
 * merges ({@code GET/PUT /v2/questionnaires/glucose/answers}).
 */
public final class CommunityRoutes implements StubServer.Routes {

    /** service, title, details of the remote services offered. */
    private static final String[][] SERVICES = {
            {"bloodpressure", "Blood pressure monitor", "Reads your blood pressure measurements."},
            {"scale", "Smart scale", "Reads your weight."},
            {"glucometer", "Glucose meter", "Reads your blood glucose values."},
            {"dexcom", "Dexcom CGM", "Reads your continuous glucose monitor's values."},
    };

    /** id, question, type, options of the glucose questionnaire. */
    private static final String[][] QUESTIONS = {
            {"diagnosis", "Which type of diabetes do you have?", "picker", "Type 1", "Type 2", "Prediabetes", "Gestational"},
            {"treatment", "How do you treat it?", "multiple", "Diet", "Tablets", "Insulin"},
            {"measuring", "How often do you measure your blood glucose?", "single", "Daily", "Weekly", "Rarely"},
            {"doctor", "Who is your doctor?", "text"},
            {"goals", "What would you like to achieve?", "textview"},
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StubServer server) {
        Map<String, Set<String>> connections = server.store("community.connections");
        Map<String, Long> lastSync = server.store("community.last_sync");
        server.on("GET", "/v2/remoteservices", r -> {
            String user = userId(server, r);
            if (user == null) {
                return unauthorized();
            }
            List<Object> data = new ArrayList<>();
            for (String[] service : SERVICES) {
                data.add(definition(server, user, service));
            }
            return Map.of("data", data);
        });
        server.on("GET", "/v2/connect/([^/]+)/authorize", r -> {
            String user = userId(server, r);
            String[] service = service(r.group(0));
            if (user == null) {
                return unauthorized();
            }
            if (service == null) {
                return StubServer.Response.error(404, "No such service");
            }
            connections.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(service[0]);
            return definition(server, user, service);
        });
        server.on("GET", "/v2/connect/([^/]+)/info", r -> {
            String[] service = service(r.group(0));
            return service == null ? StubServer.Response.error(404, "No such service")
                    : new StubServer.Response(200, "<html><body><h1>" + service[1] + "</h1><p>" + service[2]
                    + "</p></body></html>", "text/html");
        });
        server.on("POST", "/v2/remoteservices/([^/]+)/sync", r -> {
            String user = userId(server, r);
            if (user == null) {
                return unauthorized();
            }
            if (!connections.getOrDefault(user, Set.of()).contains(r.group(0))) {
                return StubServer.Response.error(400, "Service not connected");
            }
            lastSync.put(user + "/" + r.group(0), System.currentTimeMillis());
            return Map.of("success", true);
        });
        server.on("GET", "/v2/community/users/([^/]+)", r -> {
            Map<String, Object> user = pointer(server, r.group(0));
            return user == null ? StubServer.Response.error(404, "No such user") : Map.of("data", List.of(user));
        });
        server.on("GET", "/v2/([^/]+)/([^/]+)/likes", r -> {
            List<Object> users = new ArrayList<>();
            Set<String> likes = server.<Set<String>>store("community.likes").getOrDefault(r.group(0) + "/" + r.group(1), Set.of());
            synchronized (likes) {
                for (String userId : likes) {
                    Map<String, Object> user = pointer(server, userId);
                    if (user != null) {
                        users.add(user);
                    }
                }
            }
            return Map.of("data", users);
        });
        Map<String, List<Map<String, Object>>> referrals = server.store("community.referrals");
        Map<String, Integer> redeemed = server.store("community.redeemed");
        server.on("GET", "/v2/referrals/invite", r -> {
            String user = userId(server, r);
            String referrer = r.params.get("referrer");
            if (user == null) {
                return unauthorized();
            }
            if (referrer == null || referrer.equals(user) || pointer(server, referrer) == null) {
                return StubServer.Response.error(400, "No such referrer");
            }
            List<Map<String, Object>> friends = referrals.computeIfAbsent(referrer, k -> Collections.synchronizedList(new ArrayList<>()));
            synchronized (friends) {
                if (friends.stream().noneMatch(f -> user.equals(f.get("id")))) {
                    friends.add(Map.of("id", user, "name", pointer(server, user).get("name"), "joined", System.currentTimeMillis()));
                }
            }
            return new StubServer.Response(200, "<html><body>Welcome!</body></html>", "text/html");
        });
        server.on("GET", "/v2/referrals/history", r -> {
            String user = userId(server, r);
            return user == null ? unauthorized() : Map.of("data", referrals.getOrDefault(user, List.of()));
        });
        server.on("GET", "/v2/referrals/credits", r -> {
            String user = userId(server, r);
            return user == null ? unauthorized() : Map.of("credits", credits(referrals, redeemed, user));
        });
        server.on("POST", "/v2/referrals/redeem", r -> {
            String user = userId(server, r);
            if (user == null) {
                return unauthorized();
            }
            int credits = credits(referrals, redeemed, user);
            if (credits == 0) {
                return StubServer.Response.error(400, "No credits to redeem");
            }
            Map<String, Object> premium = server.<Map<String, Object>>store("premium").get(user);
            long from = System.currentTimeMillis();
            if (premium != null && "award".equals(premium.get("source")) && premium.get("expiration_date") instanceof Long) {
                from = Math.max(from, (Long) premium.get("expiration_date"));
            }
            server.store("premium").put(user, Map.of("status", "active", "source", "award",
                    "expiration_date", from + credits * 30L * 24 * 3600 * 1000));
            redeemed.merge(user, credits, Integer::sum);
            return Map.of("success", true);
        });
        server.on("GET", "/v2/newsfeeds/discover", r -> {
            List<Map<String, Object>> posts = new ArrayList<>(server.<List<Map<String, Object>>>store("community.feed")
                    .getOrDefault("posts", List.of()));
            Collections.reverse(posts);
            return Map.of("data", posts);
        });
        Map<String, String> loginTokens = server.store("community.login_tokens");
        server.on("POST", "/v2/logintoken", r -> {
            String user = userId(server, r);
            if (user == null) {
                return unauthorized();
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            loginTokens.put(code, user);
            return Map.of("code", code);
        });
        List<Object> questions = new ArrayList<>();
        Set<String> questionIds = new LinkedHashSet<>();
        for (String[] q : QUESTIONS) {
            List<Object> options = new ArrayList<>();
            for (int i = 3; i < q.length; i++) {
                options.add(Map.of("id", i - 2, "text", q[i]));
            }
            questions.add(Map.of("id", q[0], "question", q[1], "type", q[2], "options", options));
            questionIds.add(q[0]);
        }
        server.<Map<String, Object>>store("app_settings").computeIfAbsent("com.tellalio.instantheartrate.full",
                k -> new ConcurrentHashMap<>()).put("glucose_questionnaire", Map.of("data", questions));
        Map<String, Map<String, String>> answers = server.store("community.questionnaire_answers");
        server.on("GET", "/v2/questionnaires/glucose/answers", r -> {
            String user = userId(server, r);
            return user == null ? unauthorized() : Map.of("answers", answers.getOrDefault(user, Map.of()));
        });
        server.on("PUT", "/v2/questionnaires/glucose/answers", r -> {
            String user = userId(server, r);
            if (user == null) {
                return unauthorized();
            }
            if (!questionIds.containsAll(r.params.keySet())) {
                return StubServer.Response.error(400, "No such question");
            }
            Map<String, String> mine = answers.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
            mine.putAll(r.params);
            return Map.of("answers", mine);
        });
    }

    /** Adds a public post of the user, with its comments ("author: text"). */
    public static void post(StubServer server, String userId, String text, String... comments) {
        List<Map<String, Object>> posts = server.<List<Map<String, Object>>>store("community.feed")
                .computeIfAbsent("posts", k -> Collections.synchronizedList(new ArrayList<>()));
        posts.add(Map.of("id", String.valueOf(posts.size() + 1), "author", pointer(server, userId).get("name"),
                "text", text, "comments", List.of(comments)));
    }

    /** Records that the user liked the item. */
    public static void like(StubServer server, String parentType, String parentId, String userId) {
        server.<Set<String>>store("community.likes")
                .computeIfAbsent(parentType + "/" + parentId, k -> Collections.synchronizedSet(new LinkedHashSet<>()))
                .add(userId);
    }

    private static int credits(Map<String, List<Map<String, Object>>> referrals, Map<String, Integer> redeemed, String user) {
        return referrals.getOrDefault(user, List.of()).size() / 3 - redeemed.getOrDefault(user, 0);
    }

    private static Map<String, Object> pointer(StubServer server, String userId) {
        Map<String, Object> profile = server.<Map<String, Object>>store("users").get(userId);
        if (profile == null) {
            return null;
        }
        Object name = profile.get("name") != null ? profile.get("name") : profile.get("email");
        return Map.of("id", userId, "name", String.valueOf(name));
    }

    private static Map<String, Object> definition(StubServer server, String user, String[] service) {
        boolean connected = server.<Set<String>>store("community.connections").getOrDefault(user, Set.of()).contains(service[0]);
        Long synced = server.<Long>store("community.last_sync").get(user + "/" + service[0]);
        Map<String, Object> definition = new LinkedHashMap<>();
        definition.put("service", service[0]);
        definition.put("title", service[1]);
        definition.put("details", service[2]);
        definition.put("connected", connected);
        definition.put("status", Map.of("code", 0, "message", synced == null ? "never synced" : "synced at " + synced));
        definition.put("detailsPageUrl", server.url() + "v2/connect/" + service[0] + "/info");
        return definition;
    }

    private static String[] service(String name) {
        for (String[] service : SERVICES) {
            if (service[0].equals(name)) {
                return service;
            }
        }
        return null;
    }

    static String userId(StubServer server, StubServer.Request request) {
        String token = request.token();
        return token == null ? null : server.<String>store("sessions").get(token);
    }

    static StubServer.Response unauthorized() {
        return StubServer.Response.error(401, "Invalid or missing session");
    }
}
