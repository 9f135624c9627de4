/*
 * Builds the concrete binding for activity_ihr_trial_layout. A static table maps view IDs to slots
 * in the array that mapBindings fills while walking the inflated tree, and the constructor casts
 * those slots into the base class fields. Slot 0 is the root ConstraintLayout and slots 1 to 19
 * are the table's views. mDirtyFlags, guarded by this object's monitor, drives hasPendingBindings
 * and is cleared by executeBindings, which writes nothing to any view. A view model given through
 * setViewModel or setVariable is only stored.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

public class ActivityIhrTrialLayoutBindingImpl extends ActivityIhrTrialLayoutBinding  {

    /**
     * Null because the layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view ID to its slot in the bindings array; the slot numbers, not the field order,
     * decide where each view lands.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cross, 1);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.headerText, 2);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.fitnessBuddyPremiumText, 3);
        sViewsWithIds.put(R.id.trialLayout, 4);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.featureTitle, 5);
        sViewsWithIds.put(R.id.premiumFeatureView, 6);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.premiumIcon, 7);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.all_premium_features, 8);
        sViewsWithIds.put(R.id.trialView, 9);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.trialIcon, 10);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.free_trial, 11);
        sViewsWithIds.put(R.id.cancelView, 12);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.cancelIcon, 13);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.cancel_at_anytime, 14);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.trialText, 15);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.premiumText, 16);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.nextBtnView, 17);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.claimTrail, 18);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.termsAndService, 19);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * 20 is the array length: the highest slot in the table is 19, plus slot 0 for the root.
     */
    public ActivityIhrTrialLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityIhrTrialLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observed local fields, then the views in the base constructor's field order.
        // For example, the first argument is bindings[8] because all_premium_features is mapped to
        // slot 8.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[13]
            , (android.widget.RelativeLayout) bindings[12]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[18]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[11]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[16]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[19]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then attaches this binding to the root
        // view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so a first binding pass runs without any
        // caller asking for one.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the generated id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.tellalio.android.argus.onboardings.IHROnBoardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.onboardings.IHROnBoardingViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
