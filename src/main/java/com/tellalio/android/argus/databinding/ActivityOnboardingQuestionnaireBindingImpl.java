/*
 * Binds the onboarding questionnaire layout. mapBindings fills three slots: the root, then Next
 * and the pager at 1 and 2. These are passed to the base class in that order. mDirtyFlags, under
 * the instance lock, tracks a pending rebind: invalidateAll sets it and executeBindings clears it
 * without touching a view. setViewModel only stores the model and schedules no rebind.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class ActivityOnboardingQuestionnaireBindingImpl extends ActivityOnboardingQuestionnaireBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nextButton, 1);
        sViewsWithIds.put(R.id.viewpager, 2);
    }

    public ActivityOnboardingQuestionnaireBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots hold the root plus the two mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActivityOnboardingQuestionnaireBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Here the slot order and the base constructor's parameter order match, so no reordering
        // is needed.
        super(bindingComponent, root, 0,
            (android.view.View) bindings[1],
            (com.tellalio.android.argus.mealplans.CustomViewPager) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The flags are overwritten, not OR-ed; any nonzero value makes hasPendingBindings
            // true.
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
            // Only id 15 is accepted; any other id returns false. An object of the wrong type with
            // id 15 fails the cast.
            setViewModel((com.tellalio.android.argus.onboardings.IHRQuestionnaireViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.onboardings.IHRQuestionnaireViewModel ViewModel) {
        // No flag is set, so a new model does not make hasPendingBindings true.
        this.mViewModel = ViewModel;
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
    }

    /**
     * The all-ones start value counts as pending until the constructor's invalidateAll replaces
     * it.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
