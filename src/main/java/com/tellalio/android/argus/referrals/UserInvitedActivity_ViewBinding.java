/*
 * Binds the invited activity's close view and premium view by id, from the window decor view or a
 * given root, and nulls them on unbind. A missing view throws, and unbinding twice throws
 * IllegalStateException.
 */
package com.tellalio.android.argus.referrals;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UserInvitedActivity_ViewBinding implements Unbinder {
  private UserInvitedActivity target;

  @UiThread
  public UserInvitedActivity_ViewBinding(UserInvitedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInvitedActivity_ViewBinding(UserInvitedActivity target, View source) {
    this.target = target;
    target.cross = Utils.findRequiredViewAsType(source, R.id.cross, "field 'cross'", CenteredCustomFontView.class);
    // Bound as a plain View, without a type check.
    target.getPremiumView = Utils.findRequiredView(source, R.id.getPremiumView, "field 'getPremiumView'");
  }

  @Override
  public void unbind() {
    UserInvitedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.cross = null;
    target.getPremiumView = null;
  }
}
