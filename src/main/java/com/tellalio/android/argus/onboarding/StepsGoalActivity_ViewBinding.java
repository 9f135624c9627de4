/*
 * Assigns StepsGoalActivity's finish layout, finish text and background image fields from views
 * found by ID under a root view, and nulls them again in unbind. The one-argument constructor uses
 * the activity window's decor view as that root.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class StepsGoalActivity_ViewBinding implements Unbinder {
  private StepsGoalActivity target;

  @UiThread
  public StepsGoalActivity_ViewBinding(StepsGoalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StepsGoalActivity_ViewBinding(StepsGoalActivity target, View source) {
    this.target = target;

    target.finishLayout = Utils.findRequiredViewAsType(source, R.id.finishLayout, "field 'finishLayout'", LinearLayout.class);
    target.finishText = Utils.findRequiredViewAsType(source, R.id.finishText, "field 'finishText'", TextView.class);
    // This lookup is optional, so the field stays null when the layout lacks image_background.
    target.imageBackground = Utils.findOptionalViewAsType(source, R.id.image_background, "field 'imageBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    StepsGoalActivity target = this.target;
    // A repeated unbind throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishLayout = null;
    target.finishText = null;
    target.imageBackground = null;
  }
}
