/*
 * Assigns GetStartedActivity's login text, image view and bottom layout from its layout, and
 * unbind() sets them back to null. Lookups start at the window's decor view unless a root is
 * passed. A missing or wrongly typed view raises an exception naming the field.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class GetStartedActivity_ViewBinding implements Unbinder {
  private GetStartedActivity target;

  public GetStartedActivity_ViewBinding(GetStartedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GetStartedActivity_ViewBinding(GetStartedActivity target, View source) {
    this.target = target;

    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", TextView.class);
    target.imageview = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageview'", ImageView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, com.tellalio.instantheartrate.full.R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GetStartedActivity target = this.target;
    // A cleared binding has a null target, so calling unbind twice throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login = null;
    target.imageview = null;
    target.bottomlayout = null;
  }
}
