/*
 * Copies two views of an IHRWelcomeScreen from an inflated layout into its fields and later clears
 * them, so the constructor must run before unbind, and unbind may run only once.
 */
package com.tellalio.android.argus.heartrate_setup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class IHRWelcomeScreen_ViewBinding<T extends IHRWelcomeScreen> implements Unbinder {
  protected T target;

  @UiThread
  public IHRWelcomeScreen_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another class, and the quoted field name appears
    // in that error.
    target.startMeasurement = Utils.findRequiredViewAsType(source, R.id.start_measurement, "field 'startMeasurement'", XMLTypefaceTextView.class);
    target.startMeasurementView = Utils.findRequiredViewAsType(source, R.id.startMeasurementView, "field 'startMeasurementView'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.startMeasurement = null;
    target.startMeasurementView = null;

    // Clearing target makes a second unbind fail at the null check.
    this.target = null;
  }
}
