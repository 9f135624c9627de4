/*
 * OkHttp interceptor that checks every response body, even one with a success status. A JSON
 * object with a non-null "error" member becomes an IOException carrying that member's text. It
 * reads a peeked copy, so when there is no error the caller still gets the body unread.
 */
package com.tellalio.android.argus.api.interceptors;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Fails the call with the server's error when the answer is an error object ({"error": "..."}), whatever its status. */
public class BodyErrorInterceptor implements Interceptor {

    /**
     * peekBody copies at most 64 KiB. A longer body is cut off, so its JSON fails to parse and the
     * response passes through unchanged.
     */
    private static final long MAX_PEEK = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String body = response.peekBody(MAX_PEEK).string();
        if (body.startsWith("{")) {
            JsonNode error;
            try {
                error = ObjectMapperProvider.getSharedJsonInstance().readTree(body).get("error");
            } catch (IOException e) {
                return response;
            }
            if (error != null && !error.isNull()) {
                // Closed here because the caller gets the exception instead of the response and so
                // can never close it.
                response.close();
                throw new IOException(error.asText());
            }
        }
        return response;
    }
}
