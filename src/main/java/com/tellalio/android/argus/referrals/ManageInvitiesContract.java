/*
 * Defines the two sides of the manage-invites screen. The presenter receives lifecycle and button
 * events, and the view exposes only display setters. View.NULL is a do-nothing view that a
 * presenter can hold after the screen is gone, so late results are dropped instead of reaching a
 * destroyed activity.
 */
package com.tellalio.android.argus.referrals;

import com.tellalio.android.argus.api.ReferralsApi;

import java.util.Date;
import java.util.List;

/** The manage-invites screen: earned rewards, referral history, redeeming, the premium expiry. */
public interface ManageInvitiesContract {

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onResume();

        void onPause();

        void onSendInvites();

        void onActivateEarnedPremium();
    }

    interface View {
        void setPremiumExpirationVisible(boolean visible);

        void setSendInvitesVisible(boolean visible);

        void showProgressVisible(boolean visible);

        void showRewardHistory(List<ReferralsApi.Referral> history);

        void showCurrentRewards(List<String> rewards);

        void showAlreadyPremiumMessage();

        void showPremiumExpirationDate(Date expirationDate);

        /**
         * Every method is empty, so swapping this in removes the need for a null check before each
         * view call.
         */
        View NULL = new View() {
            @Override
            public void setPremiumExpirationVisible(boolean visible) {
            }

            @Override
            public void setSendInvitesVisible(boolean visible) {
            }

            @Override
            public void showProgressVisible(boolean visible) {
            }

            @Override
            public void showRewardHistory(List<ReferralsApi.Referral> history) {
            }

            @Override
            public void showCurrentRewards(List<String> rewards) {
            }

            @Override
            public void showAlreadyPremiumMessage() {
            }

            @Override
            public void showPremiumExpirationDate(Date expirationDate) {
            }
        };
    }
}
