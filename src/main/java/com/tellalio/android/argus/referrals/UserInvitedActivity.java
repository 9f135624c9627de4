/*
 * Shows a confirmation page for an invited user, with a close icon and a premium view. A tap on
 * either one calls presenter.onPageClosed. The presenter is created only after ButterKnife binds
 * the views, and it is told when the activity is destroyed. start can launch the page from any
 * Context and clears the existing task first.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UserInvitedActivity extends BaseCommonActivity implements UserInvitedContract.View {

    @BindView(R.id.cross)
    protected CenteredCustomFontView cross;

    @BindView(R.id.getPremiumView)
    protected View getPremiumView;

    private UserInvitedContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invited);
        ButterKnife.bind(this);

        // The close glyph comes from ArgusIconMap under the key "close".
        cross.setText(ArgusIconMap.getInstance().get("close"));

        presenter = new UserInvitedPresenter(this, this);;

        cross.setOnClickListener((View view) -> presenter.onPageClosed());
        getPremiumView.setOnClickListener((View v) -> presenter.onPageClosed());
        

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInvitedActivity.class);
        // NEW_TASK allows launching from a non-Activity context; combined with CLEAR_TASK it wipes
        // the existing task, so this page becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
