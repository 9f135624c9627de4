/*
 * Binds the fixed/flexible dosage dialog, whose root holds an included view_start_updating_dosages
 * layout as a child binding. Construction maps the views, attaches the child and invalidates both.
 * After that, invalidateAll, hasPendingBindings and executeBindings each handle this binding's own
 * dirty flags and then pass on to the child, so both are rebound together. It takes no variables.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.tellalio.android.argus.R;

public class FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl extends FixedFlexibleDosageStartUpdatingMedicinesDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        // Two slots, matching the bindings array: the root at index 0 and the included layout at
        // index 1, as setIncludes records for the view in slot 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, new String[] {"view_start_updating_dosages"}, new int[] {1},
            new int[] {R.layout.view_start_updating_dosages});
    }

    public FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, null));
    }

    private FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (ViewStartUpdatingDosagesBinding) bindings[1]);
        ((View) bindings[0]).setTag(null);
        // Makes this binding the container of the included one, so the child's rebinds go through
        // this binding.
        setContainedBinding(this.layout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so one rebind refreshes both layouts.
        layout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The lock is released before the child is asked; the child keeps its own flags and lock.
        return layout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // This binding's flags are cleared first, then any pending bindings of the included layout
        // run.
        executeBindingsOn(layout);
    }

    /**
     * Starts with all bits set, so the binding counts as pending even before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
