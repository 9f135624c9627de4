/*
 * Sends APIRequests in one of two ways. callRequest builds an OkHttp request on the calling
 * thread, putting parameters in a form body for POST and PUT and in the query otherwise, sends it
 * on the shared client, and parses the response. asyncCallRequest runs the same call on a worker
 * thread and posts the outcome to the main thread. The shared client's interceptor also serves
 * requests built elsewhere: it rewrites placeholder hosts to the server URI setting and adds the
 * common headers when they are missing.
 */
package com.tellalio.android.argus.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.core.BuildConfig;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Executes {@link APIRequest}s over HTTP against the server URI setting and hands out the shared
 * OkHttp client. On that client, requests built for the placeholder hosts (BuildConfig.API_SERVER,
 * the test host) go to the server URI setting, and requests without the common headers get them.
 */
public class API {

    public interface OnAPIAsyncResponse<T> {
        void onAPIRequestSuccess(APIRequest<T> request, T response);

        void onAPIRequestFailure(APIRequest<T> request, APIException exception);
    }

    private static final String TEST_SERVER_HOST = "test.backend.example";

    /**
     * Created lazily by getInstance under the class lock, so all callers share one executor and
     * one client.
     */
    private static API sInstance;

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final RequestFactory mRequestFactory = new RequestFactoryImpl();
    private OkHttpClient mClient;

    public static synchronized API getInstance() {
        if (sInstance == null) {
            sInstance = new API();
        }
        return sInstance;
    }

    /**
     * Synchronized so that concurrent first callers still build only one client.
     */
    public synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = createBuilder().build();
        }
        return mClient;
    }

    /**
     * Each call returns a new builder that carries the interceptor. Callers can add their own
     * settings and build a separate client that keeps the same host rewriting and headers.
     */
    public OkHttpClient.Builder createBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String host = request.url().host();
                    if (host.equals(BuildConfig.API_SERVER.getHost()) || host.equals(TEST_SERVER_HOST)) {
                        HttpUrl server = getServerUrl();
                        // The trailing slash is stripped so that the prefix plus the request path,
                        // which starts with "/", gives a single slash. A root server path becomes
                        // an empty prefix.
                        String prefix = server.encodedPath().replaceAll("/$", "");
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(server.scheme()).host(server.host()).port(server.port())
                                .encodedPath(prefix + request.url().encodedPath()).build()).build();
                    }
                    // The X-Timezone header serves as the marker: a request that already has it
                    // keeps its own headers and session.
                    if (request.header("X-Timezone") == null) {
                        // built elsewhere (Retrofit): the common headers, signed with the default session
                        Request.Builder builder = request.newBuilder();
                        Headers common = mRequestFactory.createCommonRequestBuilder(SessionController.getDefaultSession())
                                .url(request.url()).build().headers();
                        // header() replaces any header of the same name already on the request
                        // instead of adding a duplicate.
                        for (String name : common.names()) {
                            builder.header(name, common.get(name));
                        }
                        request = builder.build();
                    }
                    return chain.proceed(request);
                });
    }

    /** The server URI setting. */
    static HttpUrl getServerUrl() {
        Uri uri = SecretSettingsPreferences.getInstance(ApplicationContextProvider.getApplicationContext()).getServerUri();
        // HttpUrl.get throws IllegalArgumentException if the setting is not a valid http or https
        // URL.
        return HttpUrl.get(uri.toString());
    }

    public static Uri getUserProfilePictureUrl(String userId, int sizePx) {
        // For example, user id "42" with size 96 gives <server>/v2/users/42/picture?size=96.
        // addPathSegments splits "v2/users" into two segments.
        return Uri.parse(getServerUrl().newBuilder().addPathSegments("v2/users").addPathSegment(userId)
                .addPathSegment("picture").addQueryParameter("size", String.valueOf(sizePx)).build().toString());
    }

    /** Runs the request off the main thread; the listener is called on the main thread. */
    public <T> void asyncCallRequest(final APIRequest<T> request, final OnAPIAsyncResponse<T> listener) {
        // Only APIException is caught and routed to onAPIRequestFailure. Both listener callbacks
        // are posted to the main looper.
        mExecutor.execute(() -> {
            try {
                T response = callRequest(request);
                mMainHandler.post(() -> listener.onAPIRequestSuccess(request, response));
            } catch (APIException e) {
                mMainHandler.post(() -> listener.onAPIRequestFailure(request, e));
            }
        });
    }

    /** Runs the request on this thread; a server error or a failed call throws. */
    public <T> T callRequest(APIRequest<T> request) throws APIException {
        // The request path is resolved against the server URL. A relative path such as "v2/x" is
        // appended to the base path, while a path that starts with "/" replaces it.
        HttpUrl.Builder url = getServerUrl().resolve(request.getEncodedPath()).newBuilder();
        Map<String, String> parameters = request.getHttpParameters();
        String method = request.getMethod();
        RequestBody body = null;
        // OkHttp requires a body for POST and PUT, so these always get a form body, which is empty
        // when there are no parameters. Other methods keep a null body and send their parameters
        // as query parameters.
        if ("POST".equals(method) || "PUT".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            if (parameters != null) {
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    form.add(parameter.getKey(), parameter.getValue());
                }
            }
            body = form.build();
        } else if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                url.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        Request httpRequest = mRequestFactory.createCommonRequestBuilder(request.getSession())
                .url(url.build()).method(method, body).build();
        // try-with-resources closes the response on every path, including the throws below.
        try (Response response = getClient().newCall(httpRequest).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful()) {
                // The body can only be read once, so it is kept as a string for both the error
                // lookup and the request's own parser.
                String errorBody = responseBody == null ? "" : responseBody.string();
                String error = serverError(errorBody);
                if (error != null) {
                    // the request's own error handling first (it may throw a more specific exception)
                    try {
                        request.parseResponse(new ByteArrayInputStream(errorBody.getBytes(StandardCharsets.UTF_8)));
                    } catch (APIException e) {
                        throw e;
                    } catch (Exception ignored) {
                        // it didn't read the error body
                    }
                }
                // The message is the server's error text, or the status code when there is none,
                // for example "HTTP 404".
                throw new APIException(error != null ? error : "HTTP " + response.code());
            }
            try (InputStream stream = responseBody.byteStream()) {
                return request.parseResponse(stream);
            }
        } catch (IOException e) {
            // Network failures and read failures are both reported as an APIException that wraps
            // the cause.
            throw new APIException(e);
        }
    }

    /** The error of an error body ({"error": "..."}), or null. */
    private static String serverError(String body) {
        // {"error":"INVALID_CODE"} gives "INVALID_CODE". A missing or null "error" field, a JSON
        // array, or a body that is empty or not JSON all give null.
        try {
            JsonNode error = ObjectMapperProvider.getSharedJsonInstance().readTree(body).get("error");
            return error == null || error.isNull() ? null : error.asText();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
