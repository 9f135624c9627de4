/*
 * Fetches the connectable services with a GET on a fixed path and checks the answer for an error
 * object. Jackson then converts the "data" array into definition objects.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** The devices and apps the signed-in user can connect, with their state: GET v2/remoteservices. */
public class DevicesRemoteServicesDefinitionsRequest extends AbstractAPIRequest<List<DeviceRemoteServiceDefinition>> {

    public DevicesRemoteServicesDefinitionsRequest() {
        super("GET");
    }

    @Override
    public String getEncodedPath() {
        return "v2/remoteservices";
    }

    @Override
    public List<DeviceRemoteServiceDefinition> parseResponse(InputStream inputStream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            // This uses get rather than path, so a missing "data" key hands null to convertValue,
            // which returns null instead of an empty list.
            return getSharedObjectMapper().convertValue(node.get("data"),
                    new TypeReference<List<DeviceRemoteServiceDefinition>>() { });
        } catch (IOException | IllegalArgumentException e) {
            // convertValue reports a shape mismatch as IllegalArgumentException, so it is wrapped
            // into APIException like read errors.
            throw new APIException(e);
        }
    }
}
