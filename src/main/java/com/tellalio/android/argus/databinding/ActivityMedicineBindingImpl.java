/*
 * Binds the medicine layout. Four views with ids get slots 1 to 4 and the root gets slot 0, and
 * the constructor reorders those slots into the base class's parameter order. mDirtyFlags, guarded
 * by the instance lock, is set by invalidateAll, reported by hasPendingBindings and cleared by
 * executeBindings. Since the layout has no variables, a rebind updates no view.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.tellalio.android.argus.R;

public class ActivityMedicineBindingImpl extends ActivityMedicineBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers follow this put order; the base constructor receives them as 4, 2, 3,
        // 1.
        sViewsWithIds.put(R.id.toolbarCross, 1);
        sViewsWithIds.put(R.id.activity_with_fragment_toolbar_textview, 2);
        sViewsWithIds.put(R.id.saveMedicine, 3);
        sViewsWithIds.put(R.id.activity_with_fragment_container, 4);
    }

    public ActivityMedicineBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots hold the root plus the four mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityMedicineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The flags are overwritten, not OR-ed; any nonzero value counts as pending.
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
        // There are no layout variables, so every variable id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all a rebind does here.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * The all-ones start value counts as pending until the constructor's invalidateAll replaces
     * it.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
