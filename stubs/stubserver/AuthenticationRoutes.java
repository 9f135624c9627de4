package stubserver;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in endpoints of the backend's sign-in: e-mail lookup, sign-up, sign-in (a new session in
 * the "sessions" store that {@link AccountRoutes} reads), password reset (a reset token per
 * e-mail in "password_resets"). Passwords are kept per user id in "passwords".
 */
public final class AuthenticationRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("GET", "/v2/users/exists", r -> Map.of("exists", userIdOf(server, r.params.get("email")) != null));
        server.on("POST", "/v2/users", r -> {
            String email = r.params.getOrDefault("email", "");
            String password = r.params.getOrDefault("password", "");
            if (email.isEmpty() || password.isEmpty()) {
                return StubServer.Response.error(400, "E-mail and password are required");
            }
            synchronized (server) {
                if (userIdOf(server, email) != null) {
                    return StubServer.Response.error(409, "E-mail already registered");
                }
                String[] user = AccountRoutes.createUser(server, email);
                server.<Map<String, Object>>store("users").get(user[0]).put("newsletter", Boolean.parseBoolean(r.params.get("newsletter")));
                server.store("passwords").put(user[0], password);
                return session(user[0], user[1]);
            }
        });
        server.on("POST", "/v2/sessions", r -> {
            String userId = userIdOf(server, r.params.get("email"));
            if (userId == null || !r.params.getOrDefault("password", "").equals(server.store("passwords").get(userId))) {
                return StubServer.Response.error(401, "Wrong e-mail or password");
            }
            String token = UUID.randomUUID().toString();
            server.store("sessions").put(token, userId);
            return session(userId, token);
        });
        server.on("POST", "/v2/users/password/reset", r -> {
            String email = r.params.get("email");
            if (userIdOf(server, email) == null) {
                return StubServer.Response.error(404, "No account with this e-mail");
            }
            server.store("password_resets").put(email, UUID.randomUUID().toString());
            return Map.of("success", true);
        });
    }

    /** Gives a user made by {@link AccountRoutes#createUser} a password, so that it can sign in. */
    public static void setPassword(StubServer server, String userId, String password) {
        server.store("passwords").put(userId, password);
    }

    private static String userIdOf(StubServer server, String email) {
        for (Map.Entry<String, Map<String, Object>> user : server.<Map<String, Object>>store("users").entrySet()) {
            if (email != null && email.equalsIgnoreCase(String.valueOf(user.getValue().get("email")))) {
                return user.getKey();
            }
        }
        return null;
    }

    private static Map<String, Object> session(String userId, String token) {
        return Map.of("user_id", userId, "access_token", token);
    }
}
