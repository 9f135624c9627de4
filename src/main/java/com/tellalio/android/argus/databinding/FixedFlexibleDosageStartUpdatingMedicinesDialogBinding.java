/*
 * Holds a single field: the binding of a nested layout, typed ViewStartUpdatingDosagesBinding.
 * Callers reach the nested layout's views through that binding's own fields, which the subclass
 * passes in once at construction.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/** Views with ids of the fixed_flexible_dosage_start_updating_medicines_dialog layout. */
public abstract class FixedFlexibleDosageStartUpdatingMedicinesDialogBinding extends ViewDataBinding {
    @NonNull
    public final ViewStartUpdatingDosagesBinding layout;

    protected FixedFlexibleDosageStartUpdatingMedicinesDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ViewStartUpdatingDosagesBinding layout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
    }
}
