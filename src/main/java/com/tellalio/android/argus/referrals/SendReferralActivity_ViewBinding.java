/*
 * Binds the invite-friends activity's fields to views looked up by id under a root view, and
 * clears them again on unbind. Each lookup is required: a missing id or a view of the wrong type
 * makes the constructor throw, naming the field in the message. unbind may run only once; a second
 * call throws because the target reference is already cleared.
 */
package com.tellalio.android.argus.referrals;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SendReferralActivity_ViewBinding implements Unbinder {
  private SendReferralActivity target;

  @UiThread
  public SendReferralActivity_ViewBinding(SendReferralActivity target) {
    // Without an explicit root, the window's decor view is searched, so the content view must
    // already be set when binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendReferralActivity_ViewBinding(SendReferralActivity target, View source) {
    this.target = target;
    target.crossView = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossView'", CenteredCustomFontView.class);
    // progress is bound as a plain View, so its type is not checked.
    target.progress = Utils.findRequiredView(source, R.id.full_screen_progress, "field 'progress'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.subTitleText = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitleText'", TextView.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", LinearLayout.class);
    target.getPremiumView = Utils.findRequiredViewAsType(source, R.id.getPremiumView, "field 'getPremiumView'", RelativeLayout.class);
    target.getpremiumtext = Utils.findRequiredViewAsType(source, R.id.getpremiumtext, "field 'getpremiumtext'", TextView.class);
  }

  @Override
  public void unbind() {
    SendReferralActivity target = this.target;
    // The target reference is cleared before the fields, so this binding stops holding the
    // activity and a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.crossView = null;
    target.progress = null;
    target.imageView = null;
    target.titleText = null;
    target.subTitleText = null;
    target.mainView = null;
    target.getPremiumView = null;
    target.getpremiumtext = null;
  }
}
