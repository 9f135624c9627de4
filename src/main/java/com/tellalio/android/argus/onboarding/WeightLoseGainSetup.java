/*
 * Onboarding screen where the user picks one of four weight-change amounts. The radio labels say
 * lose or gain depending on whether the start weight is above the goal. onCreate builds a
 * WeightLoseGainPresenter with this activity, the shared "Calories_Weight" preferences and a
 * UserProfileRetriever. The View methods setKGRadioButtonValues and setLBSRadioButtonValues fill
 * the labels and check the matching button. radioText tracks the checked button's label, and
 * callNextIntent logs an analytics event with start weight, stored goal weight and that label
 * before opening LevelsSetup.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.instantheartrate.full.R;
import com.facebook.appevents.AppEventsLogger;

public class WeightLoseGainSetup extends BaseOnboardingActivity implements WeightLoseGainContract.View {
    private static final String KG_UNIT = "kg";
    private static final String LB_UNIT = "lb";
    private static final String GAIN_WEIGHT = "Gain";
    private static final String LOSE_WEIGHT = "Lose";
    private SharedPreferences mSharedPreferences;

    /**
     * Facebook analytics logger, created in onCreate and used here only for the completion event
     * in callNextIntent.
     */
    private AppEventsLogger mEventsLogger;

    @BindView(R.id.next)
    protected TextView next;
    @BindView(com.tellalio.android.argus.R.id.radio_button_lose_weight1)
    protected RadioButton radio1;
    @BindView(com.tellalio.android.argus.R.id.radio_button_lose_weight2)
    protected RadioButton radio2;
    @BindView(com.tellalio.android.argus.R.id.radio_button_lose_weight3)
    protected RadioButton radio3;
    @BindView(com.tellalio.android.argus.R.id.radio_button_lose_weight4)
    protected RadioButton radio4;
    @BindView(com.tellalio.android.argus.R.id.radio_group_normal_level)
    protected RadioGroup radioGroupSnooze;
    @BindView(com.tellalio.android.argus.R.id.nextbtnLayout)
    protected LinearLayout nextbtnLayout;
    private WeightLoseGainContract.Presenter presenter;
    private String radioText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(com.tellalio.android.argus.R.style.Argus);
        setupFullscreen();
        overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
        setContentView(com.tellalio.android.argus.R.layout.activity_lose_gain_weight_setup);
        ButterKnife.bind(this);

        mEventsLogger= AppEventsLogger.newLogger(this);

        UiUtils.changeDrawableBackground(nextbtnLayout, this, com.tellalio.android.argus.R.color.white);
        setRadioButtonDrawables(new TintDrawableHelper(this));
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);
        presenter = new WeightLoseGainPresenter(this, this, mSharedPreferences, new UserProfileRetriever());
        presenter.onCreate();
        // The group must already have a checked button here. With none, getCheckedRadioButtonId
        // returns -1 and findViewById yields no view to read a label from.
        radioText = ((RadioButton) findViewById(radioGroupSnooze.getCheckedRadioButtonId())).getText().toString();

        // Taps anywhere on the bottom layout, not only the next label, go to the presenter.
        nextbtnLayout.setOnClickListener(v -> {
            presenter.onNextClick();
        });
    }

    /**
     * Moves each radio indicator to the right side by removing the standard button drawable and
     * setting a tinted radio drawable as the right compound drawable. Each button gets its own
     * Drawable because one Drawable holds a single state set and cannot show four buttons' checked
     * states at once.
     */
    private void setRadioButtonDrawables(TintDrawableHelper helper) {
        Drawable r1Drawable = helper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable r2Drawable = helper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable r3Drawable = helper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable r4Drawable = helper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);

        radio1.setButtonDrawable(null);
        radio2.setButtonDrawable(null);
        radio3.setButtonDrawable(null);
        radio4.setButtonDrawable(null);

        radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, r1Drawable, null);
        radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, r2Drawable, null);
        radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, r3Drawable, null);
        radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, r4Drawable, null);
    }

    @Override
    public View getNextButton() {
        return next;
    }

    /**
     * Event parameters are strings. WeightStart is the profile weight, and WeightEnd is the stored
     * "calorie_gain_lose_weight" value, which reads as "0.0" when unset. Speed is the label of the
     * checked button.
     */
    @Override
    public void callNextIntent(UserProfile bodyMeasurements) {
        Bundle bundle=new Bundle();
        bundle.putString("WeightStart",bodyMeasurements.getWeight()+"");
        bundle.putString("WeightEnd",mSharedPreferences.getFloat("calorie_gain_lose_weight",0)+"");
        bundle.putString("Speed",radioText);
        mEventsLogger.logEvent("AA_onboarding_weightgoal_complete", bundle);
        Intent intent2 = new Intent(this, LevelsSetup.class);
        startActivity(intent2);
    }

    @Override
    public void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(v -> finish());
    }

    /**
     * Forwards each checked change to the presenter by view id.
     */
    @Override
    public void radioCheckedListener() {
        radioGroupSnooze.setOnCheckedChangeListener((group, checkedId) -> {
            presenter.onRadioButtonCheckChange(checkedId);
        });
    }

    /**
     * Replaces the cached label with the text of the newly checked button, so the next analytics
     * event reports the current choice.
     */
    @Override
    public void updateRadioText(int checkedId) {
        radioText = ((RadioButton) findViewById(checkedId)).getText().toString();
    }

    /**
     * Kilogram steps are 0.25, 0.5, 0.75 and 1.0. These are exact binary fractions, so the unboxed
     * float compares equal to the double literal, and any other value leaves the checked button
     * unchanged. Labels say Lose when start is above goal and Gain otherwise, so equal weights
     * count as Gain; start 80 and goal 72 gives Lose.
     */
    @Override
    public void setKGRadioButtonValues(Float selectedWeight, Float startWeight, Float goalWeight, UnitsType unitsType) {
        // If radioCheckedListener has already been installed, these setChecked calls also reach
        // the presenter through the group's listener.
        if (selectedWeight == 0.25) {
            radio1.setChecked(true);
        } else if (selectedWeight == 0.5) {
            radio2.setChecked(true);
        } else if (selectedWeight == 0.75) {
            radio3.setChecked(true);
        } else if (selectedWeight == 1.0) {
            radio4.setChecked(true);
        }
        if (startWeight > goalWeight) {
            setRadioValues(0.25, 0.5, 0.75, 1.0, KG_UNIT, LOSE_WEIGHT, unitsType);
        } else {
            setRadioValues(0.25, 0.5, 0.75, 1.0, KG_UNIT, GAIN_WEIGHT, unitsType);
        }
    }

    /**
     * Same mapping in pounds with steps 0.5, 1.0, 1.5 and 2.0, all exactly representable, so 1.5
     * stored as a float matches radio3.
     */
    @Override
    public void setLBSRadioButtonValues(Float selectedWeight, Float startWeight, Float goalWeight, UnitsType unitsType) {
        if (selectedWeight == 0.5) {
            radio1.setChecked(true);
        } else if (selectedWeight == 1.0) {
            radio2.setChecked(true);
        } else if (selectedWeight == 1.5) {
            radio3.setChecked(true);
        } else if (selectedWeight == 2.0) {
            radio4.setChecked(true);
        }
        if (startWeight > goalWeight) {
            setRadioValues(0.5, 1.0, 1.5, 2.0, LB_UNIT, LOSE_WEIGHT, unitsType);
        } else {
            setRadioValues(0.5, 1.0, 1.5, 2.0, LB_UNIT, GAIN_WEIGHT, unitsType);
        }
    }

    /**
     * Fade animation on exit; back press and the back arrow both end here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Colors and restyles the whole label. The builder starts empty, so both spans cover 0 to
     * value.length(). The TextAppearanceSpan sets normal style and the size from the dimension
     * resource, leaving family and colors unset.
     */
    private void setRadioButton(RadioButton radioButton, String value) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int end;
        int start = sb.length();
        sb.append(value);
        end = value.length() + start;
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.calorie_color)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources().getDimensionPixelSize(com.tellalio.android.argus.R.dimen.calories_goal_setup_span_dimen),
                null, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioButton.setText(sb);
    }

    /**
     * Each button gets weight_format filled with the direction word and a value string built from
     * the value and unit. In metric mode buttons 1 and 3 use goal_body_detail_kilogram_format,
     * while buttons 2 and 4 always use goal_body_detail_format. Imperial mode uses
     * goal_body_detail_format for all four. The unit text comes from the caller, apart from
     * unitsType.
     */
    private void setRadioValues(double value1, double value2, double value3, double value4, String unit, String exercise, UnitsType unitsType) {
        if (unitsType == UnitsType.METRIC) {
            String raido1Value = String.format(getString(com.tellalio.android.argus.R.string.goal_body_detail_kilogram_format), value1, unit);
            setRadioButton(radio1, String.format(getString(com.tellalio.android.argus.R.string.weight_format), exercise, raido1Value));
        } else {
            String raido1Value = String.format(getString(com.tellalio.android.argus.R.string.goal_body_detail_format), value1, unit);
            setRadioButton(radio1, String.format(getString(com.tellalio.android.argus.R.string.weight_format), exercise, raido1Value));
        }

        String raido2Value = String.format(getString(com.tellalio.android.argus.R.string.goal_body_detail_format), value2, unit);
        setRadioButton(radio2, String.format(getString(com.tellalio.android.argus.R.string.weight_format), exercise, raido2Value));

        if (unitsType == UnitsType.METRIC) {
            String raido3Value = String.format(getString(com.tellalio.android.argus.R.string.goal_body_detail_kilogram_format), value3, unit);
            setRadioButton(radio3, String.format(getString(com.tellalio.android.argus.R.string.weight_format), exercise, raido3Value));
        } else {
            String raido3Value = String.format(getString(com.tellalio.android.argus.R.string.goal_body_detail_format), value3, unit);
            setRadioButton(radio3, String.format(getString(com.tellalio.android.argus.R.string.weight_format), exercise, raido3Value));
        }

        String raido4Value = String.format(getString(com.tellalio.android.argus.R.string.goal_body_detail_format), value4, unit);
        setRadioButton(radio4, String.format(getString(com.tellalio.android.argus.R.string.weight_format), exercise, raido4Value));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves this screen as the last one visited; apply() writes asynchronously, unlike the
        // commit() in ExpectedWeightSetup.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("lastActivity",this.getClass().getName());
        editor.apply();
    }
}
