/*
 * Maps the registration gift popup's views in one tree walk: the root goes to slot 0 and eight
 * id'd views to slots 1 to 8. They are passed to the superclass reordered to its parameters.
 * invalidateAll and executeBindings set and clear one dirty flag. The view model is stored but not
 * read, and executeBindings writes nothing to the views.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class RegistrationGiftPopupBindingImpl extends RegistrationGiftPopupBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each put fixes a view's slot; the constructor below must read the same slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.giftImage, 1);
        sViewsWithIds.put(R.id.thanksMsg, 2);
        sViewsWithIds.put(R.id.measurementGift, 3);
        sViewsWithIds.put(R.id.startMeasurements, 4);
        sViewsWithIds.put(R.id.getUnlimited, 5);
        // cancel_anytime is slot 6, which the constructor passes first, as cancelAnytime.
        sViewsWithIds.put(R.id.cancel_anytime, 6);
        sViewsWithIds.put(R.id.termsAndService, 7);
        sViewsWithIds.put(R.id.loader, 8);
    }

    public RegistrationGiftPopupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root plus the eight ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private RegistrationGiftPopupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass parameters, for example bindings[6] then
        // bindings[5] then bindings[1]; changing a put above means changing the matching index
        // here.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            );
        // The root is mainLayout, so its tag is cleared through the field.
        this.mainLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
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
            // Guarded by the same lock that invalidateAll and executeBindings use.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 15 is the id of the viewModel variable (BR.viewModel)
        if (15 == variableId) {
            // Throws ClassCastException if a different type is passed under this id.
            setViewModel((com.tellalio.android.argus.main_menu.TrialViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.main_menu.TrialViewModel ViewModel) {
        // Assignment only; no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flag; no view changes.
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits set, so the binding is pending from construction.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
