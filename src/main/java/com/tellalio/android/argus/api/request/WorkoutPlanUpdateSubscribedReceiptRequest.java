/*
 * Posts a receipt JSON string, built by the caller, as the single form field "json" on a fixed
 * path. It then maps the checked answer onto the response model.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/** Uploads a premium purchase receipt (UpdateReceipt JSON) for the signed-in user. */
public class WorkoutPlanUpdateSubscribedReceiptRequest extends AbstractAPIRequest<WorkoutPlanUpdateSubscribedReceiptModel> {

    /**
     * The path is used as given, not passed through formatURLEncoded.
     */
    private static final String PATH = "v2/assets/com.fitnessbuddy.premium/receipt";

    private final String receiptJson;

    public WorkoutPlanUpdateSubscribedReceiptRequest(String receiptJson) {
        super("POST");
        this.receiptJson = receiptJson;
    }

    @Override
    public String getEncodedPath() {
        return PATH;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // An immutable one-entry map; the receipt text is sent unchanged.
        return Collections.singletonMap("json", receiptJson);
    }

    @Override
    public WorkoutPlanUpdateSubscribedReceiptModel parseResponse(InputStream stream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(stream);
            ensureNotErrorOrThrowException(node);
            // The model's success field is a primitive boolean, so an answer without it maps to
            // false.
            return getSharedObjectMapper().treeToValue(node, WorkoutPlanUpdateSubscribedReceiptModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
