/*
 * Drives the referral management screen: onCreate hides the premium-expiration and send-invites
 * controls, starts a logged-user profile lookup, and fires two independent requests whose results
 * fill the current-rewards and reward-history lists. The profile lookup reports back through
 * onRetrieved, which stores the profile and reveals the send-invites control, so onSendInvites
 * does nothing until then. Premium status reaches update either from the PremiumStatusHandler
 * observer registered between onResume and onPause or after a successful redeem and status
 * refresh. Each request subscription goes into one CompositeDisposable that onDestroy clears
 * before swapping in a no-op view.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.ReferralsApi;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter which is responsible for showing information
 * about referrals which has been send by the user to other people.
 */

public class ManageInvitiesPresenter implements ManageInvitiesContract.Presenter, PremiumStatusHandler.PremiumWatcher,
        UserProfileRetriever.UserRetrieveListener {
    /**
     * Collects every request started here so onDestroy can cancel them together; clear() leaves
     * the container usable, unlike dispose().
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Context context;
    private ManageInvitiesContract.View view;
    private ReferralsApi api;
    /**
     * Last status passed to update; null until one arrives.
     */
    private PremiumStatus premiumStatus;
    /**
     * Referral link cached after the first send and reused for later sends.
     */
    private Uri generatedLink;
    private final UserProfileRetriever retriever;
    /**
     * Set only by onRetrieved; while null, onSendInvites does nothing.
     */
    private UserProfile userProfile;

    public ManageInvitiesPresenter(Context context, ManageInvitiesContract.View view) {
        this.context = context;
        this.view = view;
        this.retriever = new UserProfileRetriever();
        this.retriever.setRetrieveListener(this);
    }

    @Override
    public void onCreate() {
        view.setPremiumExpirationVisible(false);
        view.setSendInvitesVisible(false);
        // The profile arrives later through onRetrieved, which is what reveals the send-invites
        // control hidden above.
        retriever.retrieve(UserProfileSources.LOGGED);
        // Must be assigned before the two loads below, which call it immediately.
        api = ApiFactory.getReferralsAPI();
        // Both loads hide the progress when they finish, so it disappears with whichever request
        // completes or fails first.
        view.showProgressVisible(true);
        loadRewards();
        loadRewardHistory();
    }

    /**
     * Load reward history from the server.
     */
    private void loadRewardHistory() {
        disposables.add(
                api.getReferralHistory()
                        .flatMap(referralHistory -> Observable.fromIterable(referralHistory.data))
                        .toList()
                        .compose(SchedulersHelper.ioSingle())
                        .subscribe((rewards, throwable) -> {
                            if (throwable != null) {
                                onNetworkError();
                            } else {
                                view.showProgressVisible(false);
                                view.showRewardHistory(rewards);
                            }
                        }));
    }

    /**
     * Shared by both loads and the view callbacks, so one failed request hides the progress even
     * while the other is still running.
     */
    private void onNetworkError() {
        view.showProgressVisible(false);
        Toast.makeText(context, "Internet connection is not available!", Toast.LENGTH_SHORT).show();
    }

    private void loadRewards() {
        disposables.add(
                api.getAvailableCredits()
                        .flatMap(credits -> Observable.range(0, credits.credits))
                        .map(value -> "1 month")
                        .toList()
                        .compose(SchedulersHelper.ioSingle())
                        .subscribe((rewards, throwable) -> {
                            if (throwable != null) {
                                onNetworkError();
                            } else {
                                view.showProgressVisible(false);
                                view.showCurrentRewards(rewards);
                            }
                        }));
    }


    @Override
    public void onDestroy() {
        // Cancels pending requests first so their callbacks stop reaching the view from here on.
        disposables.clear();
        // A no-op view instead of null, for callbacks that arrive after destroy.
        view = ManageInvitiesContract.View.NULL;
        context = null;
    }

    @Override
    public void onResume() {
        // Pairs with onPause so the handler holds this presenter only while the screen is resumed.
        PremiumStatusHandler.addPremiumObserver(this);
    }

    @Override
    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    public void onSendInvites() {
        if(userProfile != null) {
            Uri uri = getInvitationLink();
            ReferralsManager.shareReferralLink(uri, this.context);
        }
    }

    private Uri getInvitationLink() {
        // Built lazily with the application context; the profile is non-null here because the only
        // caller checks it first.
        if(generatedLink == null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile,
                    ApplicationContextProvider.getApplicationContext());
        }
        return generatedLink;
    }

    @Override
    public void onActivateEarnedPremium() {
        // Blocks redeeming only when the user is premium from something other than an award, so a
        // user whose premium came from an award can still redeem.
        if (PremiumStatus.isPremium(premiumStatus) && isUserPremiumFromSubscription()) {
            view.showAlreadyPremiumMessage();
        } else {
            view.showProgressVisible(true);
            disposables.add(
                    api.redeemReferrals()
                            .compose(SchedulersHelper.ioCompletable())
                            .subscribe(this::onPremiumRedeemed, throwable -> onRedeemFailure()));
        }
    }

    private boolean isUserPremiumFromSubscription() {
        // A null status counts as subscription here, but the caller's isPremium check runs first.
        return premiumStatus == null || !PremiumStatus.isPremiumFromAward(premiumStatus);
    }

    private void onRedeemFailure() {
        view.showProgressVisible(false);
        Toast.makeText(context, "Failed to redeem premium!", Toast.LENGTH_SHORT).show();
    }

    private void onPremiumRedeemed() {
        // After a redeem the status is re-read from the server rather than assumed, and the result
        // goes through the same update path as observer notifications.
        PremiumStatusHandler handler = new PremiumStatusHandler();
        disposables.add(handler.checkUserStatus(SessionController.getDefaultSession(), (premiumStatus, throwable) -> {
            if (throwable != null) {
                onRedeemFailure();
            } else {
                view.showProgressVisible(false);
                onPremiumRefreshed(premiumStatus);
            }
        }));
    }

    private void onPremiumRefreshed(PremiumStatus premiumStatus) {
        // A null refreshed status leaves state and lists untouched; otherwise both lists are
        // reloaded to reflect the redeem.
        if (premiumStatus != null) {
            // Passes a null observable because this call does not come from the handler; update
            // never reads that argument.
            update(null, premiumStatus);
            loadRewards();
            loadRewardHistory();
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        // Stores the status for onActivateEarnedPremium; the expiration date is shown only for
        // premium, while null and non-premium both hide it.
        premiumStatus = data;
        view.showProgressVisible(false);
        if (data == null) {
            view.setPremiumExpirationVisible(false);
        } else if (PremiumStatus.isPremium(data)) {
            view.setPremiumExpirationVisible(true);
            view.showPremiumExpirationDate(data.getExpirationDate());
        } else {
            view.setPremiumExpirationVisible(false);
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        view.setSendInvitesVisible(true);
    }
}
