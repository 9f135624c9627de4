/*
 * Collects the four receipt fields in insertion order and serializes them with the shared Jackson
 * mapper each time toString is called, so the JSON keys always come out as days, type, productId,
 * receipt.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/** A store purchase receipt for the server; {@link #toString()} is its JSON. */
public class UpdateReceipt {

    private final Map<String, Object> json = new LinkedHashMap<>();

    public UpdateReceipt(long days, String type, String productId, String receipt) {
        json.put("days", days);
        json.put("type", type);
        json.put("productId", productId);
        json.put("receipt", receipt);
    }

    @Override
    public String toString() {
        try {
            return ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(json);
        } catch (JsonProcessingException e) {
            // A serialization failure surfaces as an unchecked exception from toString.
            throw new IllegalStateException(e);
        }
    }
}
