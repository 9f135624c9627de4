/*
 * Builds a POST whose path carries the encoded service name, taken from the definition at
 * construction. After checking the answer for an error object, it reads the server's success flag
 * from it.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;

import java.io.IOException;
import java.io.InputStream;

/** Asks the server to sync a connected service now: POST v2/remoteservices/&lt;service&gt;/sync. */
public class DeviceRemoteServiceSyncRequest extends AbstractAPIRequest<Boolean> {

    private final String service;

    public DeviceRemoteServiceSyncRequest(DeviceRemoteServiceDefinition definition) {
        super("POST");
        // The service name is read once here and kept for the path.
        service = definition.getService();
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded("v2/remoteservices/%s/sync", service);
    }

    @Override
    public Boolean parseResponse(InputStream inputStream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            // A missing "success" key gives false.
            return node.path("success").asBoolean(false);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
