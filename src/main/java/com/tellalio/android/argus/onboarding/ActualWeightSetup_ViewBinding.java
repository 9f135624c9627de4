/*
 * Binds the weight screen's six view fields by id on the target and clears them again. The
 * one-argument constructor searches the window's decor view. Each lookup throws if the view is
 * missing or has another type, and the message names the field, so layout and fields must stay in
 * step.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.instantheartrate.full.R;

public class ActualWeightSetup_ViewBinding implements Unbinder {
  private ActualWeightSetup target;

  public ActualWeightSetup_ViewBinding(ActualWeightSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActualWeightSetup_ViewBinding(ActualWeightSetup target, View source) {
    this.target = target;

    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.weightvalue = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.weightvalue, "field 'weightvalue'", EditText.class);
    target.radioKG = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioKG, "field 'radioKG'", RadioButton.class);
    target.radioLBS = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioLBS, "field 'radioLBS'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActualWeightSetup target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so that later calls hit the
    // check above.
    this.target = null;

    target.next = null;
    target.weightvalue = null;
    target.radioKG = null;
    target.radioLBS = null;
    target.radioGroup = null;
    target.bottomlayout = null;
  }
}
