/*
 * Binds the five view fields of the completion screen by id and clears them on unbind. The
 * one-argument constructor looks them up in the window's decor view. Each lookup throws, naming
 * the field, if the view is missing or has another type.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class CompletionSetup_ViewBinding implements Unbinder {
  private CompletionSetup target;

  public CompletionSetup_ViewBinding(CompletionSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public CompletionSetup_ViewBinding(CompletionSetup target, View source) {
    this.target = target;

    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", LinearLayout.class);
    target.customCalorieText = Utils.findRequiredViewAsType(source, R.id.customCalorieText, "field 'customCalorieText'", TextView.class);
    target.lblCalorieDescription = Utils.findRequiredViewAsType(source, R.id.lblCalorieDescription, "field 'lblCalorieDescription'", TextView.class);
    target.lblCalories = Utils.findRequiredViewAsType(source, R.id.lblCalories, "field 'lblCalories'", TextView.class);
    // This id comes from a different R class than the other four ids in this constructor.
    target.nextBtn = Utils.findRequiredViewAsType(source, com.tellalio.instantheartrate.full.R.id.nextbtn, "field 'nextBtn'", Button.class);
  }

  @Override
  public void unbind() {
    CompletionSetup target = this.target;
    // A second unbind throws, because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleView = null;
    target.customCalorieText = null;
    target.lblCalorieDescription = null;
    target.lblCalories = null;
    target.nextBtn = null;
  }
}
