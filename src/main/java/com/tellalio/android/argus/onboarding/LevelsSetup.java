/*
 * Hosts the activity-level screen. It inflates and binds the layout, builds its presenter on the
 * private "Calories_Weight" preferences, and forwards radio changes and the next tap to the
 * presenter.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.instantheartrate.full.R;

/**
 * Onboarding step for the daily activity level (five choices), then the detailed setup.
 */
public class LevelsSetup extends BaseOnboardingActivity implements LevelSetUpContract.View {

    /**
     * Ids come from com.tellalio.instantheartrate.full.R, while theme, layout and color use
     * com.tellalio.android.argus.R.
     */
    @BindView(R.id.next)
    protected TextView next;
    @BindView(R.id.radio_button_sedentary)
    protected RadioButton radioSedentary;
    @BindView(R.id.radio_button_lightly_active)
    protected RadioButton radioLightlyActive;
    @BindView(R.id.radio_button_active)
    protected RadioButton radioActive;
    @BindView(R.id.radio_button_very_active)
    protected RadioButton radioVeryActive;
    @BindView(R.id.radio_button_extreme)
    protected RadioButton radioExtreme;
    @BindView(R.id.radio_group_normal_level)
    protected RadioGroup radioGroupSnooze;
    @BindView(R.id.nextbtnLayout)
    protected LinearLayout nextbtnLayout;

    private LevelSetUpContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views take its styles.
        setTheme(com.tellalio.android.argus.R.style.Argus);
        setupFullscreen();
        setContentView(com.tellalio.android.argus.R.layout.activity_levels_setup);
        // Binding must follow setContentView, and the presenter must follow binding, because its
        // onCreate sets the listener on radioGroupSnooze.
        ButterKnife.bind(this);
        UiUtils.changeDrawableBackground(nextbtnLayout, this, com.tellalio.android.argus.R.color.white);
        presenter = new LevelsSetUpPresenter(this, getSharedPreferences("Calories_Weight", MODE_PRIVATE));
        presenter.onCreate();
        nextbtnLayout.setOnClickListener(v -> presenter.onNextClick());
    }

    @Override
    public void callNextIntent(UserProfile userProfile) {
        // The profile argument is ignored, and this screen is not finished, so back returns to it.
        startActivity(new Intent(this, DetailedSetup.class));
    }

    @Override
    public void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        // Tapping the arrow only finishes this screen; the stored level stays.
        backArrow.setOnClickListener(v -> finish());
    }

    @Override
    public void radioCheckedListener() {
        radioGroupSnooze.setOnCheckedChangeListener((group, checkedId) -> presenter.onRadioButtonCheckChange(checkedId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter drops its view here, so no presenter call may come after this.
        presenter.onDestroy();
    }
}
