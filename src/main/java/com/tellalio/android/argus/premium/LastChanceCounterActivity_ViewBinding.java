/*
 * Wires ten view fields of LastChanceCounterActivity to views found by ID and attaches a click
 * handler on the redeemUser view that calls redeemClick. Every lookup here is required, so a
 * missing or mistyped view throws during construction. unbind clears the fields, detaches the
 * click listener and drops the stored view reference, and it may be called only once.
 */
package com.tellalio.android.argus.premium;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class LastChanceCounterActivity_ViewBinding implements Unbinder {
  private LastChanceCounterActivity target;

  /**
   * Keeps the redeemUser view so unbind can detach its listener, since no activity field holds
   * that view.
   */
  private View view7f090769;

  @UiThread
  public LastChanceCounterActivity_ViewBinding(LastChanceCounterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LastChanceCounterActivity_ViewBinding(final LastChanceCounterActivity target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    // Field names differ from IDs here: desc binds to description, fadeOutView to counterView2,
    // and scrollView to backgroundScroll.
    target.desc = Utils.findRequiredViewAsType(source, R.id.description, "field 'desc'", TextView.class);
    target.premiumBtnTxt = Utils.findRequiredViewAsType(source, R.id.premiumbtntxt, "field 'premiumBtnTxt'", TextView.class);
    target.counterView = Utils.findRequiredViewAsType(source, R.id.counterView, "field 'counterView'", TextView.class);
    target.fadeOutView = Utils.findRequiredViewAsType(source, R.id.counterView2, "field 'fadeOutView'", TextView.class);
    target.innerView = Utils.findRequiredViewAsType(source, R.id.innerView, "field 'innerView'", LinearLayout.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", ImageView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.backgroundScroll, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.redeemUser, "method 'redeemClick'");
    view7f090769 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls redeemClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redeemClick();
      }
    });
  }

  @Override
  public void unbind() {
    LastChanceCounterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.desc = null;
    target.premiumBtnTxt = null;
    target.counterView = null;
    target.fadeOutView = null;
    target.innerView = null;
    target.mainView = null;
    target.mainLayout = null;
    target.scrollView = null;

    // Clearing the listener stops the view from keeping the captured activity reachable after
    // unbind.
    view7f090769.setOnClickListener(null);
    view7f090769 = null;
  }
}
