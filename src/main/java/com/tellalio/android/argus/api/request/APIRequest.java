package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;

import java.io.InputStream;
import java.util.Map;

/** One call to the backend, executed by {@link com.tellalio.android.argus.api.API}. */
public interface APIRequest<T> {

    /** The HTTP method: GET, POST, PUT or DELETE. */
    String getMethod();

    /** The path relative to the server URI, already URL-encoded. */
    String getEncodedPath();

    /** Query parameters (GET, DELETE) or form fields (POST, PUT); may be null. */
    Map<String, String> getHttpParameters();

    /** The session whose token signs the request, or null. */
    Session getSession();

    T parseResponse(InputStream inputStream) throws APIException;
}
