/*
 * Drives the referral invite screen: onCreate hides the invite button, asks a UserProfileRetriever
 * for a profile, and loads display settings through an RxJava Maybe. Settings come from
 * AZB.getReferralSettings and fall back to the built-in DefaultAzbData map when that returns null
 * or the load fails. Either map is pushed to the view as image, title, subtitle and background
 * color. When onRetrieved delivers a profile the button appears, and onSendInvitation then shares
 * a link that is built once and reused, or shows a login dialog when there is no session.
 * onDestroy clears the subscription and swaps in SendReferralContract.View.NULL so later callbacks
 * don't reach the old view.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class SendReferralPresenter implements SendReferralContract.Presenter, UserProfileRetriever.UserRetrieveListener {
    private static final String TAG = "SendReferralPresenter";
    /**
     * Built in the constructor, but its listener is only attached in onCreate, so no profile
     * callback can arrive before then.
     */
    private final UserProfileRetriever retriever;
    /**
     * Holds the settings subscription so onDestroy can clear it.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    private SendReferralContract.View view;
    private Context context;
    private UserProfile userProfile;
    /**
     * Cached link, created on the first share and reused afterwards, even if userProfile changes
     * later.
     */
    private Uri generatedLink;

    public SendReferralPresenter(Context context, SendReferralContract.View view) {
        this.context = context;
        this.view = view;

        retriever = new UserProfileRetriever();
    }

    @Override
    public void onCreate() {
        view.setInviteButtonVisible(false);
        // The listener is registered before retrieve so that onRetrieved has a target.
        retriever.setRetrieveListener(this);
        retriever.retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        loadAzbReferralData();
    }

    private void loadAzbReferralData() {
        view.showProgress(true);
        disposable.add(Maybe.create(new MaybeOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(MaybeEmitter<Map<String, Object>> source) throws Exception {
                // A null result is not an error here; it is replaced with the default map, so the
                // view always gets data.
                Map<String, Object> settings = AZB.getReferralSettings();
                if (settings != null) {
                    source.onSuccess(settings);
                } else {
                    source.onSuccess(createDefaultReferralData());
                }
                source.onComplete();
            }
        })
            .compose(SchedulersHelper.<Map<String, Object>>ioMaybe())
            .subscribe(new Consumer<Map<String, Object>>() {
                           @Override
                           public void accept(Map<String, Object> o) throws Exception {
                               presentAzbData(o);
                           }
                       },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the defaults are still presented, so the progress indicator
                        // is hidden on both paths.
                        Log.e(TAG, "Failed to get AZB settings", throwable);
                        presentAzbData(createDefaultReferralData());
                    }
                }));
    }

    private Map<String, Object> createDefaultReferralData() {
        Map<String, Object> data = new HashMap<>();
        data.put("backGroundColor", DefaultAzbData.BACKGROUND_COLOR);
        data.put("imageUrl", DefaultAzbData.IMAGE_URL);
        data.put("subtitle", DefaultAzbData.SUBTITLE);
        data.put("title", DefaultAzbData.TITLE);
        return data;
    }

    private void presentAzbData(Map<String, Object> data) {
        view.showProgress(false);
        // Assumes the keys imageUrl, title, subtitle and backGroundColor are present and non-null;
        // the default map supplies all four.
        view.showInviteData(data.get("imageUrl").toString(), data.get("title").toString(), data.get("subtitle").toString());
        parseBackgroundColor(data);
    }

    private void parseBackgroundColor(Map<String, Object> data) {
        // Starts fully transparent, and the finally block hands the view a color whether or not
        // parsing completes.
        int parsedColor = 0x00000000;
        try {
            String color = data.get("backGroundColor").toString();
            // Values are stored without '#', so the default "4794be" becomes "#4794be" before
            // Color.parseColor.
            parsedColor = Color.parseColor(String.format("#%s", color));
        } finally {
            view.setBackgroundColor(parsedColor);
        }
    }

    @Override
    public void onDestroy() {
        disposable.clear();
        context = null;
        view = SendReferralContract.View.NULL;
    }

    @Override
    public void onSendInvitation() {
        Session session = SessionController.getDefaultSession();

        if (session==null)
        {
            // Not cancelable, so the user must choose either logging in through
            // AuthenticationActivity with SHOW_OVERLAY or cancel.
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.invite_activate_title)
                    .setMessage(R.string.invite_activate_text)
                    .setPositiveButton(R.string.action_log_in, (dialogInterface, i) -> AuthenticationActivity.start(context, AuthenticationActivity.Params.SHOW_OVERLAY))
                    .setNegativeButton(R.string.action_cancel, (dialog, id) -> dialog.cancel())
                    .create();

            alertDialog.show();
        }
        else if (userProfile != null) {
            Uri uri = getInvitationLink();
            ReferralsManager.shareReferralLink(uri, context);
        }
    }

    private Uri getInvitationLink() {
        if (generatedLink == null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile, context);
        }

        return generatedLink;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Kept for getInvitationLink, which builds the link from this profile.
        this.userProfile = userProfile;
        view.setInviteButtonVisible(true);
    }

    /**
     * Fallback referral content; the color is a hex string without '#', as parseBackgroundColor
     * expects.
     */
    static class DefaultAzbData {
        public static final String BACKGROUND_COLOR = "4794be";
        public static final String IMAGE_URL = "http://static.app.example/assets/ihr/Invite.jpg";
        public static final String SUBTITLE = "When three friends use your link to sign up, they will each get one month of Premium.";
        public static final String TITLE = "INVITE 3 FRIENDS\nGET 1 MONTH PREMIUM";
    }
}
