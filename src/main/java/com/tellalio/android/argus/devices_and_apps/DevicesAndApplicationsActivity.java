/*
 * Hosts the devices and applications screen. It inflates a layout holding
 * DevicesAndApplicationsFragment and styles the toolbar with a title, a tinted back arrow and the
 * primary colors. It also passes activity results on to that fragment. The fragment starts its
 * connect and settings pages with this activity as the caller, so their results arrive here first.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;

public class DevicesAndApplicationsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_devices_and_applications);

    final TextView textViewTitle =
        (TextView) findViewById(R.id.toolbar_text_view_title);
    final Toolbar toolbar =
        (Toolbar) findViewById(R.id.toolbar_main);

    textViewTitle.setText(R.string.activity_title_devices_and_applications);

    setSupportActionBar(toolbar);

    final int colorControlTextColor =
        ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color);

    textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color));

    // The back arrow is tinted with the same color as the title text so both match on the
    // primary-colored toolbar.
    final TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
    Drawable colorCtrlDrawable = tintDrawableHelper
        .getControlDrawable(colorControlTextColor,
            colorControlTextColor,
            null,
            R.drawable.abc_ic_ab_back_material);

    toolbar.setNavigationIcon(colorCtrlDrawable);
    // Tapping the arrow behaves like the system back button.
    toolbar.setNavigationOnClickListener(v -> DevicesAndApplicationsActivity.this.onBackPressed());

    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));
  }


  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // The fragment is found by its layout id; when it is absent the result only reaches the
    // superclass. The fragment masks the request code itself, so codes carrying higher bits still
    // match there.
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final DevicesAndApplicationsFragment devicesAndApplicationsFragment =
            (DevicesAndApplicationsFragment) fragmentManager.findFragmentById(
                    R.id.fragment_devices_and_application);
    if (devicesAndApplicationsFragment != null) {
      devicesAndApplicationsFragment.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
