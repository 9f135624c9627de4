/*
 * Onboarding screen where the user enters a target weight and picks kilograms or pounds before
 * moving to the next setup step. onCreate reads the unit from the launching Intent and preloads
 * the stored target weight from the "Calories_Weight" preferences. It then builds an
 * ExpectedWeightPresenter with this activity as its view, the same preferences, a one-decimal
 * NumberFormat and the chosen unit. Taps and unit changes go out through onNextClick and
 * onUnitChanged, and the presenter, which holds this activity, updates the screen through the
 * ExpectedWeightContract.View methods below. WeightLoseGainSetup reads the same preference key
 * when it logs the goal.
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
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.instantheartrate.full.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ExpectedWeightSetup extends com.tellalio.android.argus.onboarding.BaseOnboardingActivity implements ExpectedWeightContract.View {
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
    private DialogUtils dialogUtils;
    /**
     * Intent extra key whose string value selects the starting unit in onCreate.
     */
    private static String UNIT_TYPE = "UnitType";
    private static String KG_UNIT = "kg";
    private UnitsType unitsType;
    private ExpectedWeightContract.Presenter presenter;
    DecimalFormat format;
    private SharedPreferences mSharedPreferences;
    private Float weightValueData;

    /**
     * The Intent carries no UnitType extra, so unitsType stays null and onCreate leaves the radio
     * buttons as the layout defines them.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExpectedWeightSetup.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
        setContentView(com.tellalio.android.argus.R.layout.activity_expected_weight_setup);
        ButterKnife.bind(this);
        dialogUtils = new DialogUtils(this);
        // Unit parsing: "kg" in any letter case gives METRIC, any other non-null string gives
        // IMPERIAL, and a missing bundle or extra leaves unitsType null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(UNIT_TYPE)) {
                String unitType = b.getString(UNIT_TYPE);
                if (unitType != null) {
                    if (unitType.equalsIgnoreCase(KG_UNIT)) {
                        unitsType=UnitsType.METRIC;
                    } else {
                        unitsType=UnitsType.IMPERIAL;
                    }
                }
            }
        }
        // Runs before the presenter exists; updateRadioButtons ignores a null unit.
        updateRadioButtons(unitsType);

        UiUtils.changeDrawableBackground(bottomlayout, this, com.tellalio.android.argus.R.color.white);
        weightvalue.setFocusable(true);
        weightvalue.setSelected(true);
        setFont();
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);

        mSharedPreferences= this.getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        // Stored target weight, with 0 as the default when nothing is saved; setWeight treats 0 as
        // having no value.
        weightValueData=mSharedPreferences.getFloat("calorie_gain_lose_weight",0);
        setWeight();
        NumberFormat numberFormat = getNumberFormat();
        // The presenter shares this preferences instance and the unit resolved above, so unitsType
        // must be settled before this line.
        presenter = new ExpectedWeightPresenter(this, this, mSharedPreferences,
                new UserProfileRetriever(), numberFormat, unitsType);
        presenter.onCreate();
        // The whole bottom layout is the tap target, not only the next label. It passes the raw
        // field text and whether kilograms is checked, and the presenter does the parsing and
        // checks.
        bottomlayout.setOnClickListener(v -> {
            presenter.onNextClick(weightvalue.getText().toString(), radioKG.isChecked());
        });
    }

    private void setFont(){
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/roboto_medium.ttf");
        weightvalue.setTypeface(typeface);
    }

    /**
     * Formatter handed to the presenter, allowing at most one and at least zero fraction digits,
     * so 72.0 displays as "72" while 72.5 keeps its decimal.
     */
    private NumberFormat getNumberFormat() {
        NumberFormat numberFormat = NumberFormatUtils.newInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(0);
        return numberFormat;
    }

    /**
     * Clears the field when no weight is stored; in both branches the cursor moves to the end of
     * any text already there.
     */
    private void setWeight(){

        if(weightValueData==0){
            weightvalue.setText("");
            setCursorPosition();
        }else {
            setCursorPosition();
        }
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
    public void showAlertDialog(String message) {
        dialogUtils.showAlertDialog(message, this);
    }

    /**
     * Maps the presenter's screen constant to an activity class and starts it. The keyboard is
     * hidden first so it does not stay open over the next screen.
     */
    @Override
    public void callNextIntent(int classIntent) {
        KeyboardUtils.hideSoftKeyboard(weightvalue);
        Class intentClass = null;
        try {
            if (classIntent == ExpectedWeightPresenter.CLASS_DETAILED_SETUP) {
                intentClass = Class.forName(DetailedSetup.class.getName());
            } else if (classIntent == ExpectedWeightPresenter.CLASS_LOSEGAIN_SETUP) {
                intentClass = Class.forName(WeightLoseGainSetup.class.getName());
            }
        } catch (ClassNotFoundException e) {
            Log.e("TAG", "Exception " + e.getMessage());
        }
        Intent intent = new Intent(this, intentClass);
        startActivity(intent);
    }

    @Override
    public void initBackArrow() {
        // The back arrow is a font-glyph view whose text is the "arrow_left" icon character.
        // Tapping it goes through finish() so the fade transition runs.
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(v -> finish());
    }

    /**
     * Zero means no weight, so the field is emptied. Otherwise Float string concatenation gives
     * e.g. "70.5", or "70.0" for a whole value.
     */
    @Override
    public void setWeightValue(Float weightValue) {
        if (weightValue == 0) {
            weightvalue.setText("");
            setCursorPosition();
        } else {
            weightvalue.setText(weightValue + "");
            setCursorPosition();
        }
    }

    /**
     * The unitsType argument is not used; the text is shown exactly as the presenter formatted it.
     */
    @Override
    public void updateWeightValue(String weightValue, UnitsType unitsType) {
        weightvalue.setText(weightValue);
        setCursorPosition();
    }

    /**
     * Puts the cursor after the last character so typing appends. It is skipped when the field is
     * empty, where position 0 is the only choice.
     */
    private void setCursorPosition() {
        if (weightvalue.getText().length() > 0) {
            weightvalue.setSelection(weightvalue.getText().length());
        }
    }

    @Override
    public void setRadioButtonColor(int colorID, int colorID1) {
        radioKG.setTextColor(ContextCompat.getColor(this, colorID));
        radioLBS.setTextColor(ContextCompat.getColor(this, colorID1));
    }

    /**
     * Checks the button for the given unit, highlights its label and greys the other. Nothing
     * changes when that button is already checked or the unit is null.
     */
    @Override
    public void updateRadioButtons(UnitsType unitsType) {
        if (unitsType != null) {
            if (unitsType == UnitsType.METRIC) {
                if (!radioKG.isChecked()) {
                    radioKG.setChecked(true);
                    radioKG.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.label_color));
                    radioLBS.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.light_grey_color));
                }
            } else if (unitsType == UnitsType.IMPERIAL) {
                if (!radioLBS.isChecked()) {
                    radioLBS.setChecked(true);
                    radioLBS.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.label_color));
                    radioKG.setTextColor(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.light_grey_color));
                }
            }
        }
    }

    @Override
    public void setupRadioCheckedListener() {
        // Each change sends the new unit and the current field text so the presenter can reformat
        // the entry. The lambda uses presenter, so it must be installed only after presenter is
        // assigned.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == com.tellalio.android.argus.R.id.radioKG) {
                presenter.onUnitChanged(UnitsType.METRIC, weightvalue.getText().toString());
            } else if (checkedId == com.tellalio.android.argus.R.id.radioLBS) {
                presenter.onUnitChanged(UnitsType.IMPERIAL, weightvalue.getText().toString());
            }
        });
    }

    /**
     * Applying the fade after super.finish() animates the exit; back press and the back arrow both
     * end here.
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

    @Override
    protected void onPause() {
        super.onPause();

        // Records this screen as the last one visited; commit() writes synchronously before
        // onPause returns.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("lastActivity", this.getClass().getName());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
