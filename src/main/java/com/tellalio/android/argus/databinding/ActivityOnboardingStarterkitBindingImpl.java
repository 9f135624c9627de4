/*
 * Builds the concrete binding for activity_onboarding_starterkit. A static table assigns each view
 * ID a slot in the array that mapBindings fills from the inflated tree, and the constructor casts
 * those slots into the base class fields. Slot 0 is the root ConstraintLayout and slots 1 to 27
 * are the table's views. mDirtyFlags, guarded by this object's monitor, is set by invalidateAll,
 * reported by hasPendingBindings and cleared by executeBindings, which writes nothing to any view.
 * The view model is only stored.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

public class ActivityOnboardingStarterkitBindingImpl extends ActivityOnboardingStarterkitBinding  {

    /**
     * Null because this layout has no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cross, 1);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.headerText, 2);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.fitnessBuddyPremiumText, 3);
        sViewsWithIds.put(R.id.trialLayout, 4);
        sViewsWithIds.put(R.id.headerView, 5);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.headerImage, 6);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.programName, 7);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.featureTitle, 8);
        sViewsWithIds.put(R.id.premiumFeatureView, 9);
        sViewsWithIds.put(R.id.checkView3, 10);
        sViewsWithIds.put(R.id.checkMark3, 11);
        sViewsWithIds.put(R.id.programDesignedIcon3, 12);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.unlimitedMeasurements, 13);
        sViewsWithIds.put(R.id.trialView, 14);
        sViewsWithIds.put(R.id.checkView2, 15);
        sViewsWithIds.put(R.id.checkMark2, 16);
        sViewsWithIds.put(R.id.programDesignedIcon2, 17);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.heartRateReport, 18);
        sViewsWithIds.put(R.id.cancelView, 19);
        sViewsWithIds.put(R.id.checkView1, 20);
        sViewsWithIds.put(R.id.checkMark1, 21);
        sViewsWithIds.put(R.id.programDesignedIcon, 22);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.improve_diet, 23);
        sViewsWithIds.put(R.id.billingText, 24);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.startProgram, 25);
        sViewsWithIds.put(R.id.startProgramText, 26);
        sViewsWithIds.put(com.tellalio.instantheartrate.full.R.id.cancelProgram, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * 28 is the array length: slots 1 to 27 come from the table, plus slot 0 for the root.
     */
    public ActivityOnboardingStarterkitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ActivityOnboardingStarterkitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observed local fields, then the views in the base constructor's field order.
        // For example, billingText is the first argument and reads bindings[24], the slot the
        // table gives R.id.billingText.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[24]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[27]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[11]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[10]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[18]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[23]
            , (android.widget.LinearLayout) bindings[9]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[22]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[17]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[12]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[25]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[14]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[13]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once the mapping is done; setRootTag then attaches this binding to
        // the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so a first binding pass runs on its own.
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
