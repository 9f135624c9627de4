/*
 * Walks the premium trial popup's view tree once, placing the root at slot 0 and six id'd views at
 * slots 1 to 6. It then hands them to the superclass in constructor order. A dirty flag is set by
 * invalidateAll and cleared by executeBindings, which writes nothing to the views. setVariable
 * takes only the viewModel id.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class PremiumTrialPopupBindingImpl extends PremiumTrialPopupBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot order follows these puts, not the constructor's parameter order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.week_free_trial, 1);
        sViewsWithIds.put(R.id.all_premium_features, 2);
        sViewsWithIds.put(R.id.terms, 3);
        sViewsWithIds.put(R.id.okButton, 4);
        sViewsWithIds.put(R.id.termsAndService, 5);
        sViewsWithIds.put(R.id.loader, 6);
    }

    public PremiumTrialPopupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus six ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private PremiumTrialPopupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are picked by slot to fit the parameter order; for example allPremiumFeatures
        // comes from bindings[2], and mainLayout from bindings[0], the root.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (android.widget.ProgressBar) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            );
        // mainLayout is the root (slot 0), so its tag is cleared through the field.
        this.mainLayout.setTag(null);
        // Stores this binding on the root for later lookup from the view.
        setRootTag(root);
        // Sets the flag and schedules the first rebind.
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
            // Throws ClassCastException for a value of another type.
            setViewModel((com.tellalio.android.argus.main_menu.TrialViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.main_menu.TrialViewModel ViewModel) {
        // Stored without notification or rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no tracked fields, nothing here ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flag; no view is updated.
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits set, so the binding is pending until its first rebind.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
