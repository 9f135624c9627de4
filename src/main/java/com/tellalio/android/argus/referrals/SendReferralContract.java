/*
 * Contract between the invite-friends presenter and its view. The presenter gets lifecycle calls
 * and the send tap; the view shows progress, the invite's image and texts, a background colour and
 * the button's visibility.
 */
package com.tellalio.android.argus.referrals;

/** The "invite friends" screen. */
public interface SendReferralContract {

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onSendInvitation();
    }

    interface View {
        void showProgress(boolean show);

        void showInviteData(String imageUrl, String title, String subtitle);

        void setBackgroundColor(int backgroundColor);

        void setInviteButtonVisible(boolean visible);

        /**
         * A view whose every method does nothing, so a presenter can hold it instead of null and
         * call it without checks.
         */
        View NULL = new View() {
            @Override
            public void showProgress(boolean show) {
            }

            @Override
            public void showInviteData(String imageUrl, String title, String subtitle) {
            }

            @Override
            public void setBackgroundColor(int backgroundColor) {
            }

            @Override
            public void setInviteButtonVisible(boolean visible) {
            }
        };
    }
}
