/*
 * Fetches a list of users from one of two paths, each built by a static factory that stores a
 * format and its arguments. The arguments are encoded only when getEncodedPath runs. After the
 * error check, the answer's "data" array is converted into UserPointer objects.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** A list of users ({"data": [{"id", "name"}]}): the likes of an item, or one user. */
public class UserPointersRequest extends AbstractAPIRequest<List<UserPointer>> {

    private final String pathFormat;
    private final Object[] pathArgs;

    private UserPointersRequest(String pathFormat, Object... pathArgs) {
        super("GET");
        this.pathFormat = pathFormat;
        this.pathArgs = pathArgs;
    }

    /** The users who liked an item: GET v2/&lt;parentType&gt;/&lt;parentId&gt;/likes. */
    public static UserPointersRequest likes(String parentId, String parentType) {
        // The type goes first in the path even though it is the second parameter: likes("42",
        // "posts") gives v2/posts/42/likes.
        return new UserPointersRequest("v2/%s/%s/likes", parentType, parentId);
    }

    /** One user, as a list of one: GET v2/community/users/&lt;userId&gt;. */
    public static UserPointersRequest user(String userId) {
        return new UserPointersRequest("v2/community/users/%s", userId);
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(pathFormat, pathArgs);
    }

    @Override
    public List<UserPointer> parseResponse(InputStream inputStream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            // Each element's "id" and "name" fill the annotated fields of UserPointer; a missing
            // "data" gives null.
            return getSharedObjectMapper().convertValue(node.get("data"), new TypeReference<List<UserPointer>>() { });
        } catch (IOException | IllegalArgumentException e) {
            throw new APIException(e);
        }
    }
}
