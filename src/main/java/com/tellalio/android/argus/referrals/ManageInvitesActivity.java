/*
 * Acts as the passive view of the manage-invites screen. It inflates the layout, creates a
 * ManageInvitiesPresenter with itself as context and view, wires the send and activate buttons to
 * presenter calls and forwards each lifecycle step. The presenter decides what shows by calling
 * the View methods. These only toggle visibility, set text or enable a button on views looked up
 * by id on each call.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.ReferralsApi;
import com.tellalio.android.argus.common.BaseCommonActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/** The view of {@link ManageInvitiesPresenter}: earned months, friends who joined, redeeming, sharing. */
public class ManageInvitesActivity extends BaseCommonActivity implements ManageInvitiesContract.View {

    /**
     * Assigned in onCreate before any click listener or forwarded lifecycle call can use it.
     */
    private ManageInvitiesContract.Presenter presenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageInvitesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invites);
        // The presenter must exist before the listeners below are set and before onCreate is
        // forwarded, since both call into it.
        presenter = new ManageInvitiesPresenter(this, this);
        findViewById(R.id.manage_invites_send).setOnClickListener(v -> presenter.onSendInvites());
        findViewById(R.id.manage_invites_activate).setOnClickListener(v -> presenter.onActivateEarnedPremium());
        presenter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        // Here the presenter is told before the superclass call, while in onResume it is told
        // after it.
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPremiumExpirationVisible(boolean visible) {
        findViewById(R.id.manage_invites_expiration).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSendInvitesVisible(boolean visible) {
        findViewById(R.id.manage_invites_send).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressVisible(boolean visible) {
        findViewById(R.id.manage_invites_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each referral is shown through its toString, one per line. An empty list shows a placeholder
     * string instead.
     */
    @Override
    public void showRewardHistory(List<ReferralsApi.Referral> history) {
        ((TextView) findViewById(R.id.manage_invites_history)).setText(history.isEmpty()
                ? getString(R.string.manage_invites_no_history) : TextUtils.join("\n", history));
    }

    @Override
    public void showCurrentRewards(List<String> rewards) {
        ((TextView) findViewById(R.id.manage_invites_rewards)).setText(rewards.isEmpty()
                ? getString(R.string.manage_invites_no_rewards) : TextUtils.join("\n", rewards));
        // Activate is enabled only when at least one reward is listed, so onActivateEarnedPremium
        // cannot be clicked with none.
        findViewById(R.id.manage_invites_activate).setEnabled(!rewards.isEmpty());
    }

    @Override
    public void showAlreadyPremiumMessage() {
        Toast.makeText(this, R.string.manage_invites_already_premium, Toast.LENGTH_LONG).show();
    }

    /**
     * A null date clears the text. Any other date is formatted in the default locale's default
     * date style inside the premium-until string.
     */
    @Override
    public void showPremiumExpirationDate(Date expirationDate) {
        ((TextView) findViewById(R.id.manage_invites_expiration)).setText(expirationDate == null ? ""
                : getString(R.string.manage_invites_premium_until, DateFormat.getDateInstance().format(expirationDate)));
    }
}
