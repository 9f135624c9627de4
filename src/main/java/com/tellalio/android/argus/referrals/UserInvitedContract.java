/*
 * Presenter and view of the invited page; View.NULL ignores finish after destruction.
 */
package com.tellalio.android.argus.referrals;

/** The "you were invited" page. */
public interface UserInvitedContract {

    interface Presenter {
        void onPageClosed();

        void onDestroy();
    }

    interface View {
        void finish();

        View NULL = () -> { };
    }
}
