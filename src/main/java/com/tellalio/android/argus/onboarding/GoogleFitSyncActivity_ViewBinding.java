/*
 * Assigns GoogleFitSyncActivity's annotated view fields from views found by ID and clears them on
 * unbind. The one-argument constructor searches the activity window's decor view, and the
 * two-argument one searches any given root. Required lookups throw if a view is missing or has the
 * wrong type, while image_background is optional and may leave its field null.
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
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class GoogleFitSyncActivity_ViewBinding implements Unbinder {
  private GoogleFitSyncActivity target;

  @UiThread
  public GoogleFitSyncActivity_ViewBinding(GoogleFitSyncActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoogleFitSyncActivity_ViewBinding(GoogleFitSyncActivity target, View source) {
    this.target = target;

    target.syncGoogleFit = Utils.findRequiredViewAsType(source, R.id.syncGoogleFit, "field 'syncGoogleFit'", XMLTypefaceTextView.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", TextView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
    target.imageBackground = Utils.findOptionalViewAsType(source, R.id.image_background, "field 'imageBackground'", ImageView.class);
    target.googleFitText = Utils.findRequiredViewAsType(source, R.id.googleFitText, "field 'googleFitText'", XMLTypefaceTextView.class);
  }

  @Override
  public void unbind() {
    GoogleFitSyncActivity target = this.target;
    // Unbinding works only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.syncGoogleFit = null;
    target.skip = null;
    target.bottomlayout = null;
    target.imageBackground = null;
    target.googleFitText = null;
  }
}
