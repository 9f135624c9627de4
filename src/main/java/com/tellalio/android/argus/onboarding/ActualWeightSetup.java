/*
 * Onboarding screen that asks for the user's current weight and its unit, kilograms or pounds. The
 * activity is a passive view: onCreate binds the views and builds a presenter with a number format
 * and the "Calories_Weight" preferences. The presenter then calls back through the contract to
 * fill the text, set the radios, show alerts or open the expected-weight screen. Clicks on the
 * bottom bar and changes of radio are passed to the presenter together with the current text.
 * onPause records this class in the same preferences.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.instantheartrate.full.R;

import java.text.NumberFormat;

public class ActualWeightSetup extends BaseOnboardingActivity implements ActualWeightContract.View {

    /**
     * These fields are set by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @BindView(R.id.next)
    protected TextView next;

    @BindView(com.tellalio.android.argus.R.id.weightvalue)
    protected EditText weightvalue;

    @BindView(com.tellalio.android.argus.R.id.radioKG)
    protected RadioButton radioKG;

    @BindView(com.tellalio.android.argus.R.id.radioLBS)
    protected RadioButton radioLBS;

    @BindView(com.tellalio.android.argus.R.id.radioGroup)
    protected RadioGroup radioGroup;

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    /**
     * Created in onCreate, and dereferenced afterwards by the click and radio listeners, onResume
     * and onDestroy.
     */
    private ActualWeightContract.Presenter presenter;

    private DialogUtils dialogUtils;

    /**
     * Opens this screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActualWeightSetup.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
        setContentView(com.tellalio.android.argus.R.layout.activity_actual_weight_setup);
        // Binding must follow setContentView and come before setFont and setWeight, which both use
        // weightvalue.
        ButterKnife.bind(this);

        dialogUtils = new DialogUtils(this);

        setFont();
        setWeight();

        NumberFormat numberFormat = getNumberFormat();
        SharedPreferences sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        // The activity is passed both as the context and as the view, and gets the same
        // preferences file that onPause writes to.
        presenter = new ActualWeightPresenter(this, this, numberFormat, sharedPreferences);
        presenter.onCreate();
        UiUtils.changeDrawableBackground(bottomlayout, this, com.tellalio.android.argus.R.color.white);
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, com.tellalio.android.argus.R.color.calorie_color),
                ContextCompat.getColor(this, com.tellalio.android.argus.R.color.calorie_color));
        // The text and the unit are read at click time, and an unchecked radioKG is taken as
        // pounds.
        bottomlayout.setOnClickListener(view -> presenter.onNextClick(weightvalue.getText().toString(), radioKG.isChecked()));
    }

    private void setFont() {
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/roboto_medium.ttf");
        weightvalue.setTypeface(tf);
    }

    private void setWeight() {
        // The cursor is moved to the end only when there is text to select past.
        if (this.weightvalue.getText().length() > 0) {
            this.weightvalue.setSelection(this.weightvalue.getText().length());
        }
        this.weightvalue.setFocusable(true);
        this.weightvalue.setSelected(true);
    }

    /**
     * Allows at most two fraction digits and forces none, so 70.456 formats as "70.46" and 70.0 as
     * "70".
     */
    private NumberFormat getNumberFormat() {
        NumberFormat numberFormat = NumberFormatUtils.newInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(0);
        return numberFormat;
    }

    @Override
    public void showAlertDialog(String alertText) {
        dialogUtils.showAlertDialog(alertText, this);
    }


    @Override
    public void callNextIntent(UnitsType unitsType) {
        Intent intent = new Intent(this, ExpectedWeightSetup.class);
        // METRIC is sent as "kg"; any other value, null included, is sent as "lbs".
        intent.putExtra("UnitType", (unitsType == UnitsType.METRIC) ? "kg" : "lbs");
        startActivity(intent);
    }

    @Override
    public void initBackArrow() {
        final CenteredCustomFontView backArrowTextView = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        backArrowTextView.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrowTextView.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public View getNextButton() {
        return next;
    }

    @Override
    public void setWeightValue(UserProfile userProfile) {
        // With no profile or no stored weight, the field is left as it is.
        if (userProfile == null || userProfile.getWeight() == null) {
            return;
        }
        this.weightvalue.setText(String.valueOf(userProfile.getWeight()));
        weightvalue.setSelection(weightvalue.getText().length());
    }

    @Override
    public void updateWeightValue(double weight, UnitsType selectedUnits) {
        // String.valueOf on a double always includes a decimal point, so 70 shows as "70.0"; the
        // NumberFormat is not used here.
        weightvalue.setText(String.valueOf(weight));
        if (weightvalue.getText().length() > 0) {
            weightvalue.setSelection(weightvalue.getText().length());
        }
        // With null units, the text is still updated but the radios keep their state.
        if (selectedUnits == null) {
            return;
        }
        // Any unit other than METRIC checks pounds.
        if (selectedUnits == UnitsType.METRIC) {
            radioKG.setChecked(true);
        } else {
            radioLBS.setChecked(true);
        }
    }

    @Override
    public void setRadioButtonColor(int kgColorId, int lbsColorId) {
        radioKG.setTextColor(ContextCompat.getColor(this, kgColorId));
        radioLBS.setTextColor(ContextCompat.getColor(this, lbsColorId));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
        // Runs on every finish, the back key included, so the keyboard does not stay open after
        // the screen closes.
        KeyboardUtils.hideSoftKeyboard(weightvalue);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finish so that the fade transition and keyboard hiding also apply
        // here.
        finish();
    }

    @Override
    public void updateRadioButtons(UnitsType selectedUnits) {
        // Only acts when the wanted radio is not already checked. If setupRadioCheckedListener has
        // run, setChecked fires that listener and so calls presenter.onUnitChanged. The selected
        // label gets label_color and the other gets light_grey_color.
        if (selectedUnits == null) {
            return;
        }
        if (selectedUnits == UnitsType.METRIC) {
            if (!radioKG.isChecked()) {
                radioKG.setChecked(true);
                radioKG.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.label_color));
                radioLBS.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.light_grey_color));
            }
        } else if (selectedUnits == UnitsType.IMPERIAL) {
            if (!radioLBS.isChecked()) {
                radioLBS.setChecked(true);
                radioLBS.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.label_color));
                radioKG.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.light_grey_color));
            }
        }
    }

    @Override
    public void setupRadioCheckedListener() {
        // Other checked ids are ignored, and the current text is passed on so the presenter can
        // work with the value entered in the old unit.
        radioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            if (checkedId == com.tellalio.android.argus.R.id.radioKG) {
                presenter.onUnitChanged(UnitsType.METRIC, weightvalue.getText().toString());
            } else if (checkedId == com.tellalio.android.argus.R.id.radioLBS) {
                presenter.onUnitChanged(UnitsType.IMPERIAL, weightvalue.getText().toString());
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stores this class name as "lastActivity"; commit writes synchronously before onPause
        // returns.
        SharedPreferences prefs = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastActivity", getClass().getName());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is notified after the activity's own teardown.
        presenter.onDestroy();
    }


}
