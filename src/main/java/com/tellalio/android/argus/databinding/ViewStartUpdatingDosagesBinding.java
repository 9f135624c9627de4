/*
 * Holds the okButton of the view_start_updating_dosages layout, which the dialog binding above
 * includes as its child.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/** Views with ids of the view_start_updating_dosages layout. */
public abstract class ViewStartUpdatingDosagesBinding extends ViewDataBinding {
    @NonNull
    public final Button okButton;

    protected ViewStartUpdatingDosagesBinding(Object _bindingComponent, View _root, int _localFieldCount, Button okButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.okButton = okButton;
    }
}
