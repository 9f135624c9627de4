package com.tellalio.android.argus.heartrate_setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.onboardings.HowToMeasureIHRActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;

import java.util.Locale;

/**
 * First-run step that asks the user's birth date. It is kept as the pending date of birth
 * (MM/dd/yyyy), which the main screen moves into the user's profile; then the flow goes on to
 * how to measure.
 */
public class DOBSetUpActivity extends OnBoardingBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DOBSetUpActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dob_setup);
        DatePicker picker = findViewById(R.id.dobPicker);
        picker.setMaxDate(System.currentTimeMillis());
        findViewById(R.id.dobNextView).setOnClickListener(v -> {
            new IHRPreferencesImpl().setDateOfBirthValue(String.format(Locale.US, "%02d/%02d/%04d",
                    picker.getMonth() + 1, picker.getDayOfMonth(), picker.getYear()));
            startActivity(new Intent(this, HowToMeasureIHRActivity.class));
            finish();
        });
    }
}
