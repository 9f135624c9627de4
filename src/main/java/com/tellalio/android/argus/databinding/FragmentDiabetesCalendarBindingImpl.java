/*
 * Finds the diabetes calendar layout's id'd views in one walk of the view tree and keeps a dirty
 * flag for the binding. The public constructor fills an array with the views, and the private one
 * passes them to the superclass by slot. invalidateAll sets the flag and executeBindings clears
 * it, writing nothing to the views, while the view model is only stored.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class FragmentDiabetesCalendarBindingImpl extends FragmentDiabetesCalendarBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dayOfWeekCalendarView, 1);
        sViewsWithIds.put(R.id.diabetesPlans, 2);
        sViewsWithIds.put(R.id.swipeRefreshView, 3);
        sViewsWithIds.put(R.id.toolbarMonthName, 4);
        sViewsWithIds.put(R.id.toolbar_profile_icon, 5);
    }

    public FragmentDiabetesCalendarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five ids above, so for example R.id.diabetesPlans lands in
        // bindings[2].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private FragmentDiabetesCalendarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
            (com.prolificinteractive.materialcalendarview.MaterialCalendarView) bindings[1],
            (androidx.recyclerview.widget.RecyclerView) bindings[2],
            (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3],
            (android.widget.TextView) bindings[4],
            (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[5]);
        ((View) bindings[0]).setTag(null);
        // Tags the root with this binding so the binding can be looked up again from the view.
        setRootTag(root);
        // Marks the binding dirty and schedules its first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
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
        // 15 is the id of the viewModel variable (BR.viewModel)
        if (15 == variableId) {
            // A value of another type under this id throws ClassCastException here; a null value
            // is stored as null.
            setViewModel((com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel ViewModel) {
        // No change notification and no rebind request follow, so replacing the view model leaves
        // the flags as they are.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no field change ever
        // causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind; hasPendingBindings then reports false.
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits set: pending from construction until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
