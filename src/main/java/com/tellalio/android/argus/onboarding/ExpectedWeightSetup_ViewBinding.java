/*
 * Connects ExpectedWeightSetup's six view fields to views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view, while the two-argument one searches
 * any given root. Each lookup throws an exception naming the field if the id is absent or the view
 * has another type. After unbind the fields are null again, and a second unbind throws.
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

public class ExpectedWeightSetup_ViewBinding implements Unbinder {
  private ExpectedWeightSetup target;

  public ExpectedWeightSetup_ViewBinding(ExpectedWeightSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExpectedWeightSetup_ViewBinding(ExpectedWeightSetup target, View source) {
    this.target = target;

    // The ids come from two R classes, the app's and the argus module's, and each field uses the
    // class that declares its id.
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.weightvalue = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.weightvalue, "field 'weightvalue'", EditText.class);
    target.radioKG = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioKG, "field 'radioKG'", RadioButton.class);
    target.radioLBS = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioLBS, "field 'radioLBS'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ExpectedWeightSetup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.weightvalue = null;
    target.radioKG = null;
    target.radioLBS = null;
    target.radioGroup = null;
    target.bottomlayout = null;
  }
}
