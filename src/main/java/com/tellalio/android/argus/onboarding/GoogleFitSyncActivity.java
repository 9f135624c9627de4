/*
 * Onboarding screen that offers Google Fit as the step counter. Tapping sync checks the accounts
 * permission on Android M and later, then runs Google Fit authorization. On success it broadcasts
 * a step-counting-method change with googleFit set to true and stores the preference. Skip moves
 * straight on to SignMeUpActivity, while onActivityResult repeats the enable steps on RESULT_OK
 * and then advances to sign-up. Each choice is logged to the Facebook events logger with a synch
 * flag of 1 or 0.
 */
package com.tellalio.android.argus.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterGoogleFit;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.appevents.AppEventsLogger;

public class GoogleFitSyncActivity extends BaseCommonActivity {
    @BindView(R.id.syncGoogleFit)
    protected XMLTypefaceTextView syncGoogleFit;

    @BindView(R.id.skip)
    protected TextView skip;

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    /**
     * The binding looks this view up as optional, so the field is null when the layout has no
     * image_background and must be checked before use.
     */
    @BindView(R.id.image_background)
    @Nullable
    protected ImageView imageBackground;

    @BindView(R.id.googleFitText)
    protected XMLTypefaceTextView googleFitText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFullscreen();

        setContentView(R.layout.activity_googlefit_sync);

        // Binding must follow setContentView because it searches the inflated layout; any earlier
        // and the required lookups would throw.
        ButterKnife.bind(this);

        initBackArrow();

        // Kept final so both click lambdas below can capture the same logger.
        final AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("AA_onboarding_gfit");

        Globals.changeDrawableBackground(bottomlayout, this, R.color.white);

        // The string resource is a format whose argument is filled with the app name.
        googleFitText.setText(getString(R.string.google_fit_text, getString(R.string.app_name)));

        // The synch=1 event is logged as soon as the permission and authorization flow starts, not
        // when it succeeds.
        syncGoogleFit.setOnClickListener((view) -> {
            handleStepCounterChange(true);

            Bundle googleFitBundle = new Bundle();

            googleFitBundle.putInt("synch", 1);

            logger.logEvent("AA_onboarding_gfit_connected", googleFitBundle);
        });

        // Skip logs synch=0, opens sign-up and finishes this screen so Back does not return to it.
        skip.setOnClickListener((view) -> {
            Bundle googleFitBundle = new Bundle();

            googleFitBundle.putInt("synch", 0);

            logger.logEvent("AA_onboarding_gfit_connected", googleFitBundle);

            SignMeUpActivity.start(this);

            finish();
        });
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        // Back closes the screen without logging a choice or changing the step-counter preference.
        backArrow.setOnClickListener(view -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, including a cancel, only shows the failure toast and leaves the
        // user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            sendEnableGoogleFitBroadcast();

            SharedPreferencesHelper.setUseGoogleFit(true);

            SignMeUpActivity.start(this);

            finish();
        } else {
            onGoogleFitAuthorizationFailed();
        }
    }

    /**
     * With true, authorization runs only after the permission check passes. With false, a
     * broadcast without the googleFit extra is sent, the preference is stored as false, and the
     * flow advances to sign-up.
     */
    private void handleStepCounterChange(boolean googleFit) {
            if(googleFit) {
                checkPermissions(() -> {
                    authorizeGoogleFitClient();
                });
            } else {
                sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_method_changed"));

                SharedPreferencesHelper.setUseGoogleFit(googleFit);

                SignMeUpActivity.start(this);

                finish();
            }

    }

    /**
     * Authorizes Argus to use Google Fit as step counter.
     */
    private void authorizeGoogleFitClient() {
        // The success callback enables Google Fit but does not navigate; advancing to sign-up
        // happens in onActivityResult. Failure shows the error toast.
        StepCounterGoogleFit.authorize(this, () -> {
            Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show();
            sendEnableGoogleFitBroadcast();

            SharedPreferencesHelper.setUseGoogleFit(true);
        }, this::onGoogleFitAuthorizationFailed);
    }

    private void onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.settings_step_counting_google_fit_error, Toast.LENGTH_LONG).show();
    }

    private void sendEnableGoogleFitBroadcast() {
        // Receivers match on this action string; the googleFit extra tells them which counting
        // method to use.
        Intent intent = new Intent("com.tellalio.android.argus.service_step_counting_method_changed");
        intent.putExtra("googleFit", true);
        sendBroadcast(intent);
    }

    private void checkPermissions(Runnable permissionsGrantedAction) {
        // Runtime permission prompts exist from API 23 onward; earlier versions grant permissions
        // at install, so the action runs directly. A denial shows the failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsHandler
                    .withContextOf(this)
                    .tryToObtain(Permission.GET_ACCOUNTS,
                            permissionsGrantedAction::run,
                            this::onGoogleFitAuthorizationFailed);
        } else {
            permissionsGrantedAction.run();
        }
    }
}
