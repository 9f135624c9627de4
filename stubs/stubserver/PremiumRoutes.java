package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server endpoints for premium: promo and provider code validation, and purchase receipt
 * upload ({"json": receipt} for an asset). State: "promoCodes" (code -> {productId, maxUses, uses,
 * expired}), "promoRedemptions" (code/user -> true), "receipts" (user -> last receipt). A code
 * exists only once it is put in "promoCodes". A signed-in user's redeemed code, or uploaded receipt,
 * makes the user premium ("premium", kept with the users and sessions of {@link AccountRoutes});
 * a signed-out check uses nothing up. Code errors come as {"error": CODE} objects.
 */
public final class PremiumRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("POST", "/v2/promocodes/validate", request -> validate(server, request));
        server.on("POST", "/v2/assets/([^/]+)/receipt", request -> uploadReceipt(server, request));
    }

    /** Creates a code; productId is the subscription its redemption needs (null: none). */
    public static Map<String, Object> addCode(StubServer server, String code, String productId, int maxUses) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("productId", productId);
        entry.put("maxUses", maxUses);
        entry.put("uses", 0);
        entry.put("expired", false);
        server.<Map<String, Object>>store("promoCodes").put(code, entry);
        return entry;
    }

    private static Object validate(StubServer server, StubServer.Request request) {
        String code = request.params.get("code");
        Map<String, Object> entry = code == null ? null : server.<Map<String, Object>>store("promoCodes").get(code);
        String user = userOf(server, request);
        if (entry == null) {
            return refuse("INVALID_CODE", null);
        }
        if (Boolean.TRUE.equals(entry.get("expired"))) {
            return refuse("EXPIRED", null);
        }
        String redemption = code + "/" + user;
        if (user != null && server.store("promoRedemptions").containsKey(redemption)) {
            return refuse("ALREADY_USED", null);
        }
        if ((int) entry.get("uses") >= (int) entry.get("maxUses")) {
            return refuse("OUT_OF_USES", null);
        }
        String productId = (String) entry.get("productId");
        if (productId != null && (user == null || !productId.equals(
                server.<Map<String, Object>>store("receipts").getOrDefault(user, new HashMap<>()).get("productId")))) {
            return refuse("PURCHASE_NEEDED", productId);
        }
        if (user != null) {
            entry.put("uses", (int) entry.get("uses") + 1);
            server.store("promoRedemptions").put(redemption, true);
            setPremium(server, user, "promo");
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("productId", productId);
        return result;
    }

    private static Object uploadReceipt(StubServer server, StubServer.Request request) throws Exception {
        String user = userOf(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "NOT_LOGGED_IN");
        }
        JsonNode receipt = StubServer.JSON.readTree(request.params.getOrDefault("json", "{}"));
        if (!request.group(0).equals(receipt.path("type").asText()) || !receipt.hasNonNull("productId")
                || !receipt.hasNonNull("receipt")) {
            return StubServer.Response.error(400, "INVALID_RECEIPT");
        }
        Map<String, Object> stored = new HashMap<>();
        stored.put("productId", receipt.get("productId").asText());
        stored.put("days", receipt.path("days").asLong());
        stored.put("receipt", receipt.get("receipt").asText());
        server.store("receipts").put(user, stored);
        setPremium(server, user, "purchase");
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }

    private static String userOf(StubServer server, StubServer.Request request) {
        String token = request.token();
        return token == null ? null : server.<String>store("sessions").get(token);
    }

    private static void setPremium(StubServer server, String user, String source) {
        Map<String, Object> status = new HashMap<>();
        status.put("status", "active");
        status.put("source", source);
        server.store("premium").put(user, status);
    }

    private static Map<String, Object> refuse(String error, String productId) {
        Map<String, Object> body = new HashMap<>();
        body.put("error", error);
        body.put("productId", productId);
        return body;
    }
}
