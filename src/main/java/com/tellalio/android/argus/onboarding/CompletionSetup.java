/*
 * Shows the calorie budget at the end of onboarding. After the fullscreen layout is set and the
 * circle tinted, a UserProfileRetriever fetches the current profile, and its listener fills both
 * labels from the budget CaloriesManager computes for that profile. The next button only finishes
 * the activity.
 */
package com.tellalio.android.argus.onboarding;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.instantheartrate.full.R;

import java.text.NumberFormat;

/**
 * Last onboarding screen: the daily calorie budget that the setup worked out.
 */
public class CompletionSetup extends BaseOnboardingActivity {

    @BindView(R.id.circleView)
    protected LinearLayout circleView;
    @BindView(R.id.customCalorieText)
    protected TextView customCalorieText;
    @BindView(R.id.lblCalorieDescription)
    protected TextView lblCalorieDescription;
    @BindView(R.id.lblCalories)
    protected TextView lblCalories;
    @BindView(R.id.nextbtn)
    protected Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(com.tellalio.android.argus.R.layout.activity_completion_setup);
        // Binding must follow setContentView, since the @BindView fields are looked up in the
        // inflated layout and stay null before it.
        ButterKnife.bind(this);
        UiUtils.changeDrawableBackground(circleView, this, com.tellalio.android.argus.R.color.calorie_color);

        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(profile -> {
            int budget = CaloriesManager.getBudgetCalorie(profile);
            lblCalories.setText(String.valueOf(budget));
            // The big label shows the raw number, while the description formats it with the
            // default locale, e.g. 1850 appears as "1,850" in a US locale.
            lblCalorieDescription.setText(getString(com.tellalio.android.argus.R.string.daily_goal,
                    NumberFormat.getInstance().format(budget)));
        });
        // The retrieval starts here, after the listener is in place, and its result is handed to
        // disposeOnDestroy.
        disposeOnDestroy(retriever.retrieveCurrentProfile());
        nextBtn.setOnClickListener(v -> finish());
    }
}
