/*
 * Binds the last-chance trial popup. sViewsWithIds gives each view with an id a slot from 1 to 11.
 * mapBindings fills a 12-slot array with the root at 0, and the private constructor casts the
 * slots into the base class's parameter order. mDirtyFlags holds dirty state under the instance
 * lock: invalidateAll sets it and schedules a rebind, hasPendingBindings reports it, and
 * executeBindings clears it without touching any view. setViewModel only stores the model, so
 * nothing in the layout reacts to it.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class ActivityLastChanceTrialPopupBindingImpl extends ActivityLastChanceTrialPopupBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers follow this put order, not the base constructor's order. For example,
        // allPremiumFeatures is slot 4 but is passed first.
        sViewsWithIds.put(R.id.lastChanceTrial, 1);
        sViewsWithIds.put(R.id.renewText, 2);
        sViewsWithIds.put(R.id.premiumIcon, 3);
        sViewsWithIds.put(R.id.all_premium_features, 4);
        sViewsWithIds.put(R.id.trialIcon, 5);
        sViewsWithIds.put(R.id.free_trial, 6);
        sViewsWithIds.put(R.id.cancelIcon, 7);
        sViewsWithIds.put(R.id.cancel_at_anytime, 8);
        sViewsWithIds.put(R.id.claimTrail, 9);
        sViewsWithIds.put(R.id.termsAndService, 10);
        sViewsWithIds.put(R.id.loader, 11);
    }

    public ActivityLastChanceTrialPopupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots hold the root plus the eleven mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private ActivityLastChanceTrialPopupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (android.widget.ProgressBar) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[10]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[5]
            );
        // The root's tag is cleared before setRootTag puts this binding in it.
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The flags are overwritten, not OR-ed, so any earlier bits are dropped. Any nonzero
            // value makes hasPendingBindings true.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags are read under the same lock that guards every write to them.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 15 is the id of the viewModel variable (BR.viewModel)
        if (15 == variableId) {
            // An object of another type passed with id 15 fails the cast.
            setViewModel((com.tellalio.android.argus.main_menu.TrialViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.main_menu.TrialViewModel ViewModel) {
        // No flag is set and no change is notified, so assigning the model schedules no rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole of a rebind here, so hasPendingBindings turns false
            // afterwards.
            mDirtyFlags = 0;
        }
    }

    /**
     * The all-ones start value counts as pending. The constructor's invalidateAll then replaces
     * it, because field initialisers run before the rest of the constructor body.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
