/*
 * Sends an empty POST for the request's session and checks the JSON answer for an error object.
 * The shared mapper then maps the whole object onto the code model.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.LoginTokenCodeModel;

import java.io.IOException;
import java.io.InputStream;

/** Asks the server for a one-time login-token code of the signed-in user: POST v2/logintoken. */
public class LoginTokenCodeRequest extends AbstractAPIRequest<LoginTokenCodeModel> {

    public LoginTokenCodeRequest() {
        super("POST");
    }

    @Override
    public String getEncodedPath() {
        return "v2/logintoken";
    }

    @Override
    public LoginTokenCodeModel parseResponse(InputStream inputStream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            // The tree is parsed once and reused, so the error check and the mapping look at the
            // same node.
            return getSharedObjectMapper().treeToValue(node, LoginTokenCodeModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
