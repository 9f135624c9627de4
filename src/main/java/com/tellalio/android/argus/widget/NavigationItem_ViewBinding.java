/*
 * Looks up the item's title, glyph icon and drawable icon in the source view and stores them in
 * the target's fields as soon as it is constructed. findRequiredViewAsType throws, naming the
 * field, if a view is absent or of another type. unbind may run only once: it drops this
 * reference, leaves the target's fields set, and a second call throws.
 */
package com.tellalio.android.argus.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * Binds the title, the glyph icon and the drawable icon of a NavigationItem.
 */
public class NavigationItem_ViewBinding implements Unbinder {
  private NavigationItem target;

  public NavigationItem_ViewBinding(NavigationItem target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.navigation_item_text, "field 'textView'", TextView.class);
    target.textIconView = Utils.findRequiredViewAsType(source, R.id.navigation_item_icon, "field 'textIconView'", CenteredCustomFontView.class);
    target.iconDrawableImageView = Utils.findRequiredViewAsType(source, R.id.navigationItemIconDrawable, "field 'iconDrawableImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
