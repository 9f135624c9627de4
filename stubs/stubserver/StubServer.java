package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * keeps real state in memory. Each area of the app registers its endpoints from a {@link Routes}
 * class listed in {@link #AREAS}. Start it alone with {@code java stubserver.StubServer [port]}.
 */
public final class StubServer {

    /** The endpoints of one area of the app. */
    public interface Routes {
        void register(StubServer server);
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** The area route classes; each registers its endpoints. */
    private static final String[] AREAS = {
            "stubserver.AccountRoutes",
            "stubserver.EducationRoutes",
            "stubserver.LegacyRoutes",
            "stubserver.ResearchRoutes",
            "stubserver.PremiumRoutes",
            "stubserver.CheckInRoutes",
            "stubserver.AuthenticationRoutes",
            "stubserver.PlanRoutes",
            "stubserver.ExerciseRoutes",
            "stubserver.ProfileRoutes",
            "stubserver.CommunityRoutes",
            "stubserver.FoodRoutes",
    };

    public static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        for (String area : AREAS) {
            try {
                ((Routes) Class.forName(area).getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't load routes " + area, e);
            }
        }
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** A named collection of this server's state (users, sessions, check-ins, ...). */
    @SuppressWarnings("unchecked")
    public <T> Map<String, T> store(String name) {
        return (Map<String, T>) (Map<String, ?>) stores.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** Registers a handler; {@code pathRegex} is matched against the whole path, its groups are the request's path parameters. */
    public void on(String method, String pathRegex, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pathRegex), handler});
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Response response = Response.error(404, "No such endpoint: " + request.method + " " + request.path);
        try {
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(request.path);
                if (route[0].equals(request.method) && m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        request.groups.add(m.group(i));
                    }
                    Object result = ((Handler) route[2]).handle(request);
                    response = result instanceof Response ? (Response) result : Response.ok(result);
                    break;
                }
            }
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One request: method, path, path groups, query and form parameters, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final List<String> groups = new ArrayList<>();
        public final Map<String, String> params = new HashMap<>();
        public final String body;
        /** The body's bytes, for binary uploads. */
        public final byte[] bytes;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                bytes = buf.toByteArray();
                body = buf.toString(StandardCharsets.UTF_8);
            }
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(key, value);
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String group(int index) {
            return groups.get(index);
        }

        public JsonNode json() throws IOException {
            return JSON.readTree(body.isEmpty() ? "{}" : body);
        }

        /** The access token of an {@code Authorization: OAuth <token>} (or Authentication) header, or null. */
        public String token() {
            String value = header("Authorization") != null ? header("Authorization") : header("Authentication");
            return value != null && value.startsWith("OAuth ") ? value.substring(6).trim() : null;
        }
    }

    /** A response: JSON of any object, or an error. */
    public static final class Response {
        public final int status;
        public final String body;
        public final String contentType;

        public Response(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response ok(Object value) throws IOException {
            return new Response(200, value instanceof String ? (String) value : JSON.writeValueAsString(value),
                    "application/json");
        }

        public static Response error(int status, String message) {
            Map<String, Object> error = new HashMap<>();
            error.put("error", message);
            error.put("status", status);
            try {
                return new Response(status, JSON.writeValueAsString(error), "application/json");
            } catch (IOException e) {
                return new Response(status, "{}", "application/json");
            }
        }
    }
}
