package com.tellalio.android.argus.premium;

/** Subscription length of a purchased product, sent with its receipt. */
public final class PremiumReceiptUploader {

    private PremiumReceiptUploader() {
    }

    /** Days the product's subscription lasts: 365 for a yearly id, else 30. */
    public static long getDuration(String productId) {
        return productId != null && productId.contains(ProductSuffix.YEARLY.getStringValue()) ? 365 : 30;
    }
}
