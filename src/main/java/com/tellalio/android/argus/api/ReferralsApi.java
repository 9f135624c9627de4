package com.tellalio.android.argus.api;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The signed-in user's referrals: who joined through their link, the credits earned, redeeming them. */
public interface ReferralsApi {

    @GET("v2/referrals/history")
    Observable<ReferralHistory> getReferralHistory();

    @GET("v2/referrals/credits")
    Observable<ReferralCredits> getAvailableCredits();

    /** Turns the earned credits into premium (one month each). */
    @POST("v2/referrals/redeem")
    Completable redeemReferrals();

    class ReferralHistory {
        public List<Referral> data;
    }

    /** A friend who joined through the user's link. */
    class Referral {
        public String name;
        public long joined;

        @Override
        public String toString() {
            return name;
        }
    }

    class ReferralCredits {
        public int credits;
    }
}
