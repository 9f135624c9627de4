package com.google.android.gms.ads.doubleclick;

/** Stand-in for the Google Mobile Ads SDK (not served): an ad request with no options. */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
