/*
 * Binds an UpgradeStarterKitActivity's view fields to views found by id in a source view, and
 * wires three of them to click handler methods on the activity. The constructor must run before
 * the fields are used, and unbind may be called only once after that. Unbinding nulls the fields
 * and detaches the listeners, so the views stop referencing the activity.
 */
package com.tellalio.android.instantheartrate.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class UpgradeStarterKitActivity_ViewBinding implements Unbinder {
  private UpgradeStarterKitActivity target;

  private View startFreeClickedView;

  private View learnPremiumClickedView;

  private View premiumBtnClickedView;

  public UpgradeStarterKitActivity_ViewBinding(UpgradeStarterKitActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public UpgradeStarterKitActivity_ViewBinding(final UpgradeStarterKitActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is missing or the view
    // has a different type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.headerSubtitle, "field 'subTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'title'", TextView.class);
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.startFree, "field 'startFree' and method 'startFreeClick'");
    target.startFree = Utils.castView(view, R.id.startFree, "field 'startFree'", TextView.class);
    // The view is kept so that unbind can still remove its listener after the target's field has
    // been cleared.
    startFreeClickedView = view;
    // The debouncing listener drops clicks that arrive right after one is handled, so a quick
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startFreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.learnPremium, "field 'learnPremium' and method 'learnPremiumClick'");
    target.learnPremium = Utils.castView(view, R.id.learnPremium, "field 'learnPremium'", TextView.class);
    learnPremiumClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnPremiumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.premiumbtnView, "field 'premiumbtnView' and method 'premiumBtnViewClick'");
    target.premiumbtnView = Utils.castView(view, R.id.premiumbtnView, "field 'premiumbtnView'", ViewGroup.class);
    premiumBtnClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.premiumBtnViewClick();
      }
    });
    target.text = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, butterknife.R.id.text2, "field 'text2'", TextView.class);
  }

  @Override
  public void unbind() {
    UpgradeStarterKitActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.subTitle = null;
    target.title = null;
    target.headerImage = null;
    target.startFree = null;
    target.learnPremium = null;
    target.premiumbtnView = null;
    target.text = null;
    target.text2 = null;

    // Clearing the listeners releases the anonymous classes that hold the target activity.
    startFreeClickedView.setOnClickListener(null);
    startFreeClickedView = null;
    learnPremiumClickedView.setOnClickListener(null);
    learnPremiumClickedView = null;
    premiumBtnClickedView.setOnClickListener(null);
    premiumBtnClickedView = null;
  }
}
