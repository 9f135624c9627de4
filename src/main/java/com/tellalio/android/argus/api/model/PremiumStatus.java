package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/** The user's premium subscription as the server reports it: status, end, and where it came from. */
public class PremiumStatus {

    public enum Status {
        @JsonProperty("active") ACTIVE,
        @JsonProperty("inactive") INACTIVE
    }

    /** The source of a premium granted as a referral award. */
    private static final String SOURCE_AWARD = "award";

    private final Status mStatus;
    private final Date mExpirationDate;

    @JsonProperty("source")
    private String mSource;

    @JsonCreator
    public PremiumStatus(@JsonProperty("status") Status status, @JsonProperty("expiration_date") Date expirationDate) {
        mStatus = status;
        mExpirationDate = expirationDate;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public boolean isPremium() {
        return mStatus == Status.ACTIVE;
    }

    public static boolean isPremium(PremiumStatus premiumStatus) {
        return premiumStatus != null && premiumStatus.isPremium();
    }

    public static boolean isPremiumFromAward(PremiumStatus premiumStatus) {
        return isPremium(premiumStatus) && SOURCE_AWARD.equals(premiumStatus.mSource);
    }
}
