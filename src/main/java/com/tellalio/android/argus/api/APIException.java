package com.tellalio.android.argus.api;

/** A failed API call: the network or parsing error, or the error the server answered with (the message). */
public class APIException extends Exception {

    public APIException(Throwable cause) {
        super(cause);
    }

    public APIException(String serverError) {
        super(serverError);
    }
}
