/*
 * Binds LevelsSetup's next label, five activity-level radio buttons, their radio group and the
 * next-button layout, and unbind() clears all eight. Lookups use the window's decor view when no
 * root is given. A missing view, or one of the wrong type, stops binding with an exception that
 * names the field.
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

public class LevelsSetup_ViewBinding implements Unbinder {
  private LevelsSetup target;

  public LevelsSetup_ViewBinding(LevelsSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Passing a different root lets the views be found in any hierarchy, not only the activity
   * window.
   */
  public LevelsSetup_ViewBinding(LevelsSetup target, View source) {
    this.target = target;

    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.radioSedentary = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_sedentary, "field 'radioSedentary'", RadioButton.class);
    target.radioLightlyActive = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_lightly_active, "field 'radioLightlyActive'", RadioButton.class);
    target.radioActive = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_active, "field 'radioActive'", RadioButton.class);
    target.radioVeryActive = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_very_active, "field 'radioVeryActive'", RadioButton.class);
    target.radioExtreme = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_button_extreme, "field 'radioExtreme'", RadioButton.class);
    // The field keeps its own name, radioGroupSnooze, while the layout id is
    // radio_group_normal_level. The quoted string is the field name used in error messages.
    target.radioGroupSnooze = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radio_group_normal_level, "field 'radioGroupSnooze'", RadioGroup.class);
    target.nextbtnLayout = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.nextbtnLayout, "field 'nextbtnLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LevelsSetup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a repeated unbind reaches the check above and throws.
    this.target = null;

    target.next = null;
    target.radioSedentary = null;
    target.radioLightlyActive = null;
    target.radioActive = null;
    target.radioVeryActive = null;
    target.radioExtreme = null;
    target.radioGroupSnooze = null;
    target.nextbtnLayout = null;
  }
}
