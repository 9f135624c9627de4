package com.tellalio.android.argus.mealplans.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** A list of the meal-plan endpoints ({@code v2/mealplans/...}). */
class MealPlansRequest<T> extends AbstractAPIRequest<List<T>> {
    private final String path;
    private final Class<T> type;

    MealPlansRequest(String path, Class<T> type) {
        super("GET");
        this.path = path;
        this.type = type;
    }

    @Override
    public String getEncodedPath() {
        return "v2/mealplans/" + path;
    }

    @Override
    public List<T> parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.convertValue(node, mapper.getTypeFactory().constructCollectionType(List.class, type));
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
