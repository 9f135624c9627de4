/*
 * Wires MainActivity's root view and tab bar. The constructor looks both up in a source view and
 * stores them on the activity, and unbind clears those fields and the activity reference.
 */
package com.tellalio.android.argus.main_menu;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.tellalio.instantheartrate.full.R;

/**
 * Binds the root view and the bottom tab bar of MainActivity.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // When no view is given, both views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_tab_view, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.tabLayout = null;
  }
}
