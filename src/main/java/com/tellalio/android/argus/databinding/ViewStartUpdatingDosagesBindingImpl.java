/*
 * Binds the view_start_updating_dosages layout. Its root and okButton are mapped into a two-slot
 * array, and a dirty flag is set by invalidateAll and cleared by executeBindings. The layout has
 * no variables, and executeBindings writes nothing to the views.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.tellalio.android.argus.R;

public class ViewStartUpdatingDosagesBindingImpl extends ViewStartUpdatingDosagesBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // okButton takes slot 1; slot 0 is the root.
        sViewsWithIds.put(R.id.okButton, 1);
    }

    public ViewStartUpdatingDosagesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root and okButton.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private ViewStartUpdatingDosagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The button is cast from slot 1, matching the put above.
        super(bindingComponent, root, 0, (android.widget.Button) bindings[1]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value marks the binding as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all a rebind does.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
