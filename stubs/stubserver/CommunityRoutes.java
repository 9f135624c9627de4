package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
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
 * a one-time code for the signed-in user ({@code POST /v2/logintoken}).
 */
public final class CommunityRoutes implements StubServer.Routes {

    /** service, title, details of the remote services offered. */
    private static final String[][] SERVICES = {
            {"bloodpressure", "Blood pressure monitor", "Reads your blood pressure measurements."},
            {"scale", "Smart scale", "Reads your weight."},
            {"glucometer", "Glucose meter", "Reads your blood glucose values."},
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
