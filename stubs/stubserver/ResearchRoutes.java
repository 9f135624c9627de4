package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the research upload endpoint: {@code POST research/{type}} takes a multipart
 * {@code file} part holding a gzip file, with a bearer token. It keeps the unpacked file in the
 * store "research" under {@code <type>/<file name>} and answers with that uri.
 */
public final class ResearchRoutes implements StubServer.Routes {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"");

    @Override
    public void register(StubServer server) {
        server.on("POST", "/research/([^/]+)", request -> {
            String auth = request.header("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                return StubServer.Response.error(401, "A bearer token is needed");
            }
            Matcher boundary = BOUNDARY.matcher(String.valueOf(request.header("Content-Type")));
            if (!boundary.find()) {
                return StubServer.Response.error(400, "Not a multipart body");
            }
            // ISO-8859-1 keeps one char per byte, so the file's bytes survive the split.
            String body = new String(request.bytes, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher file = FILE_PART.matcher(end < 0 ? "" : part.substring(0, end));
                if (!file.find()) {
                    continue;
                }
                byte[] gz = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String uri = "research/" + request.group(0) + "/" + file.group(1);
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
                    server.store("research").put(request.group(0) + "/" + file.group(1), in.readAllBytes());
                } catch (IOException e) {
                    return StubServer.Response.error(400, "The file is not gzip: " + e.getMessage());
                }
                return Collections.singletonMap("uri", uri);
            }
            return StubServer.Response.error(400, "No file part");
        });
    }
}
