/*
 * Shows the welcome layout, binds its views, colors the status bar and the start area, clears the
 * stored first-launch flag, and opens DOBSetUpActivity when the start area is tapped.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.tellalio.android.instantheartrate.InstantHeartRateParameters;

public class IHRWelcomeScreen extends AppCompatActivity {
    @BindView(R.id.start_measurement)
    protected XMLTypefaceTextView startMeasurement;
    @BindView(R.id.startMeasurementView)
    protected RelativeLayout startMeasurementView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihr_welcome_screen);
        // Binding must follow setContentView, because the @BindView ids are looked up in the
        // layout that call inflates.
        ButterKnife.bind(this);
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);

        Globals.changeDrawableBackground(startMeasurementView, this, R.color.buttonColor);
        InstantHeartRateParameters params = new InstantHeartRateParameters(this);
        // The flag is written only while it is still true, so later visits skip the write.
        if (params.isFirstLaunch()) {
            params.setIsFirstLaunch(false);
        }

        // The tap handler sits on the whole RelativeLayout, not on the text view alone.
        startMeasurementView.setOnClickListener(v -> {
            DOBSetUpActivity.start(this);

        });


    }

}
