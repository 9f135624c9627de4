/*
 * Gives each concrete request its HTTP method, its signing session and a default of no parameters.
 * It also gives helpers that subclasses call from getEncodedPath and parseResponse: the shared
 * Jackson mapper, a check that turns a server error object into APIException, and path formatting
 * with encoded arguments.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Base of the API requests: method, session (the default one unless given), JSON helpers. */
public abstract class AbstractAPIRequest<T> implements APIRequest<T> {

    private final String mMethod;
    private final Session mSession;

    public AbstractAPIRequest(String method) {
        // The default session is looked up once, when the request is built, and kept for the
        // request's lifetime.
        this(method, SessionController.getDefaultSession());
    }

    public AbstractAPIRequest(String method, Session session) {
        mMethod = method;
        mSession = session;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public Session getSession() {
        return mSession;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }

    protected ObjectMapper getSharedObjectMapper() {
        return ObjectMapperProvider.getSharedJsonInstance();
    }

    /** Throws the server's error when the answer is an error object ({"error": "..."}). */
    protected void ensureNotErrorOrThrowException(JsonNode node) throws APIException {
        // Only an object with a non-null "error" throws; {"error": null} or a top-level array
        // passes through.
        if (node != null && node.isObject() && node.hasNonNull("error")) {
            throw new APIException(node.get("error").asText());
        }
    }

    /** Formats the path with each argument URL-encoded. */
    protected String formatURLEncoded(String format, Object... args) {
        Object[] encoded = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            try {
                // Uses form-style encoding: a space becomes "+" and "/" becomes "%2F", so "a b/c"
                // becomes "a+b%2Fc" and cannot add path segments. A null argument becomes the text
                // "null", and the format string itself is not encoded.
                encoded[i] = URLEncoder.encode(String.valueOf(args[i]), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.format(format, encoded);
    }
}
