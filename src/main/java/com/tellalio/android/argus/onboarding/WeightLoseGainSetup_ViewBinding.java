/*
 * Assigns the speed screen's views to its fields and clears them again. One constructor looks the
 * views up under the window's decor view, the other under any given root, and unbind sets every
 * field back to null.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.instantheartrate.full.R;

/**
 * Binds the four speed options, their group and the next button of WeightLoseGainSetup.
 */
public class WeightLoseGainSetup_ViewBinding implements Unbinder {
  private WeightLoseGainSetup target;

  public WeightLoseGainSetup_ViewBinding(WeightLoseGainSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public WeightLoseGainSetup_ViewBinding(WeightLoseGainSetup target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the layout or its view has another type, so
    // binding fails at once instead of leaving a null field.
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight2, "field 'radio2'", RadioButton.class);
    target.radio3 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight3, "field 'radio3'", RadioButton.class);
    target.radio4 = Utils.findRequiredViewAsType(source, R.id.radio_button_lose_weight4, "field 'radio4'", RadioButton.class);
    target.radioGroupSnooze = Utils.findRequiredViewAsType(source, R.id.radio_group_normal_level, "field 'radioGroupSnooze'", RadioGroup.class);
    target.nextbtnLayout = Utils.findRequiredViewAsType(source, R.id.nextbtnLayout, "field 'nextbtnLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WeightLoseGainSetup target = this.target;
    // Clearing target first makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding on to its views after unbinding.
    target.next = null;
    target.radio1 = null;
    target.radio2 = null;
    target.radio3 = null;
    target.radio4 = null;
    target.radioGroupSnooze = null;
    target.nextbtnLayout = null;
  }
}
