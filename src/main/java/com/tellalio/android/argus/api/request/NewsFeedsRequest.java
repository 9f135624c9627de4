/*
 * Reads one news feed chosen by name. The constructor is private, so callers go through Builder,
 * whose only factory picks the discover feed. The feed name is URL-encoded into the path, the
 * answer is checked for an error object, and its "data" array is converted into feed items.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.NewsFeedItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** The posts of a news feed ({"data": [...]}): GET v2/newsfeeds/&lt;feed&gt;. */
public class NewsFeedsRequest extends AbstractAPIRequest<List<NewsFeedItem>> {

    private final String feed;

    private NewsFeedsRequest(String feed) {
        super("GET");
        this.feed = feed;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded("v2/newsfeeds/%s", feed);
    }

    @Override
    public List<NewsFeedItem> parseResponse(InputStream inputStream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            // A missing "data" key yields null rather than an empty list. A mismatched shape
            // raises IllegalArgumentException, which is caught below.
            return getSharedObjectMapper().convertValue(node.get("data"), new TypeReference<List<NewsFeedItem>>() { });
        } catch (IOException | IllegalArgumentException e) {
            throw new APIException(e);
        }
    }

    /** Chooses the feed of the request. */
    public static class Builder {

        private final String feed;

        /**
         * Private, so a feed name can only come from a factory such as newDiscoverBuilder.
         */
        private Builder(String feed) {
            this.feed = feed;
        }

        /** Public posts of the community. */
        public static Builder newDiscoverBuilder() {
            // Leads to the path v2/newsfeeds/discover.
            return new Builder("discover");
        }

        public NewsFeedsRequest build() {
            return new NewsFeedsRequest(feed);
        }
    }
}
