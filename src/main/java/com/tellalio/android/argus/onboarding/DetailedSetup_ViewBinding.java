/*
 * Binds and clears the detail screen's three view fields by id. The one-argument constructor
 * searches the window's decor view. Each lookup throws, naming the field, if the view is missing
 * or has another type.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class DetailedSetup_ViewBinding implements Unbinder {
  private DetailedSetup target;

  public DetailedSetup_ViewBinding(DetailedSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetailedSetup_ViewBinding(DetailedSetup target, View source) {
    this.target = target;

    target.goalplan = Utils.findRequiredViewAsType(source, R.id.goalPlan, "field 'goalplan'", TextView.class);
    // The ids for next and bottomlayout come from a different R class than the one for goalPlan.
    target.next = Utils.findRequiredViewAsType(source, com.tellalio.instantheartrate.full.R.id.next, "field 'next'", TextView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, com.tellalio.instantheartrate.full.R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DetailedSetup target = this.target;
    // A second unbind throws, because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goalplan = null;
    target.next = null;
    target.bottomlayout = null;
  }
}
