package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Endpoints of the older measuring app: account check, sign-in and sign-up with password or a
 * third-party identity, password recovery (/v1/utils, /v1/token), the remote settings
 * (/appsupport/{package}/{version}/settings, lines of key=value from the store "legacySettings")
 * and the device statistics (/api/devicestats). Users, tokens and uploads are kept in stores.
 */
public final class LegacyRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Map<String, String> passwords = server.store("legacyPasswords");
        Map<String, String> tokens = server.store("legacyTokens");
        Map<String, Map<String, String>> stats = server.store("legacyDeviceStats");
        Map<String, String> settings = server.store("legacySettings");

        server.on("GET", "/v1/utils", request -> {
            String email = request.params.get("emailExists") != null ? request.params.get("emailExists")
                    : request.params.get("recoverPassword");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
                return meta(401, "Invalid e-mail address");
            }
            if (request.params.containsKey("emailExists")) {
                Map<String, Object> answer = meta(200, null);
                answer.put("exists", passwords.containsKey(email));
                return answer;
            }
            return passwords.containsKey(email) ? meta(200, null) : meta(404, "No account for this e-mail");
        });

        server.on("GET", "/v1/token", request -> {
            Map<String, String> p = request.params;
            String identity;
            if ("password".equals(p.get("grant_type"))) {
                identity = p.get("email");
                String password = p.get("password");
                if (identity == null || password == null || password.isEmpty()) {
                    return meta(400, "E-mail and password are required");
                }
                if (p.containsKey("password2")) {
                    if (!password.equals(p.get("password2"))) {
                        return meta(401, "The passwords differ");
                    }
                    if (passwords.putIfAbsent(identity, password) != null) {
                        return meta(401, "The e-mail is taken");
                    }
                } else if (!password.equals(passwords.get(identity))) {
                    return meta(401, "Wrong e-mail or password");
                }
            } else if ("client_credentials".equals(p.get("grant_type"))
                    && (p.get("twitter") != null || p.get("facebook") != null) ) {
                identity = p.get("twitter") != null ? "twitter:" + p.get("twitter") : "facebook:" + p.get("facebook");
            } else {
                return meta(400, "Unsupported grant");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, identity);
            Map<String, Object> answer = meta(200, null);
            answer.put("access_token", token);
            return answer;
        });

        server.on("GET", "/appsupport/([^/]+)/([^/]+)/settings", request -> {
            StringBuilder lines = new StringBuilder();
            settings.forEach((key, value) -> lines.append(key).append('=').append(value).append('\n'));
            return new StubServer.Response(200, lines.toString(), "text/plain");
        });

        server.on("GET", "/api/devicestats/check", request -> {
            Map<String, String> upload = stats.get(request.params.get("device"));
            return new StubServer.Response(200, upload == null ? "0" : "1", "text/plain");
        });

        server.on("POST", "/api/devicestats", request -> {
            if (request.params.get("json") == null || request.params.get("type") == null) {
                return StubServer.Response.error(400, "json and type are required");
            }
            String device = request.params.get("json").startsWith("{")
                    ? StubServer.JSON.readTree(request.params.get("json")).path("device").asText("unknown") : "unknown";
            Map<String, String> upload = new HashMap<>(request.params);
            stats.put(device, upload);
            return meta(200, null);
        });
    }

    private static Map<String, Object> meta(int code, String errorDetail) {
        Map<String, Object> meta = new HashMap<>();
        meta.put("code", code);
        if (errorDetail != null) {
            meta.put("errorDetail", errorDetail);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("meta", meta);
        return answer;
    }
}
