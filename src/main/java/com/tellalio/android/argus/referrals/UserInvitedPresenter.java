/*
 * Forwards the page-closed event to the view's finish. After onDestroy the view is the do-nothing
 * NULL view, so a late close is ignored.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;

/** Closes the "you were invited" page. */
public class UserInvitedPresenter implements UserInvitedContract.Presenter {

    private UserInvitedContract.View view;

    public UserInvitedPresenter(Context context, UserInvitedContract.View view) {
        this.view = view;
    }

    @Override
    public void onPageClosed() {
        view.finish();
    }

    @Override
    public void onDestroy() {
        view = UserInvitedContract.View.NULL;
    }
}
