/*
 * Shows a single invite offer: onCreate inflates the layout, binds the views and hands itself to a
 * SendReferralPresenter, which drives the image, texts, background color, progress and
 * invite-button visibility through the View methods here. The close control finishes the activity
 * and the invite panel forwards taps to the presenter's onSendInvitation. onDestroy lets the
 * superclass finish first, then releases the presenter.
 */
package com.tellalio.android.argus.referrals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * Activity that allows to send invite to other user
 * in exchange for reward.
 */

public class SendReferralActivity extends BaseCommonActivity implements SendReferralContract.View {
    /**
     * Starts the screen with an intent that carries no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SendReferralActivity.class));
    }

    @BindView(R.id.cross)
    protected CenteredCustomFontView crossView;
    @BindView(R.id.full_screen_progress)
    protected View progress;
    @BindView(R.id.imageview)
    protected ImageView imageView;
    @BindView(R.id.title)
    protected TextView titleText;
    @BindView(R.id.subtitle)
    protected TextView subTitleText;
    @BindView(R.id.mainView)
    protected LinearLayout mainView;
    @BindView(R.id.getPremiumView)
    protected RelativeLayout getPremiumView;
    @BindView(R.id.getpremiumtext)
    protected TextView getpremiumtext;

    private SendReferralContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_referral);
        // Binding must come after setContentView and before the presenter is created, because the
        // presenter's onCreate may call View methods that use these fields.
        ButterKnife.bind(this);
        presenter =
                new SendReferralPresenter(this, this);
        presenter.onCreate();
        // The close control is a text glyph looked up in the icon map by key, not a drawable.
        crossView.setText(ArgusIconMap.getInstance().get("close"));
        crossView.setOnClickListener(view -> finish());
        Globals.changeDrawableBackground(getPremiumView, this, R.color.white);
        getPremiumView.setOnClickListener(view -> presenter.onSendInvitation());
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showInviteData(String imageUrl, String title, String subtitle) {
        // Picasso loads the image asynchronously, while the texts are set immediately.
        PicassoHttps.getInstance().load(imageUrl).into(imageView);
        titleText.setText(title);
        subTitleText.setText(subtitle);
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        mainView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void setInviteButtonVisible(boolean visible) {
        if(visible) {
            getPremiumView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift
            // when it is shown again.
            getPremiumView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
