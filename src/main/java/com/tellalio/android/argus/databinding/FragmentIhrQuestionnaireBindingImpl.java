/*
 * Maps the IHR questionnaire layout's views into an array in one tree walk and passes them by slot
 * to the superclass. A single dirty flag is set by invalidateAll and cleared by executeBindings,
 * which touches no views. setVariable accepts only the viewModel id.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class FragmentIhrQuestionnaireBindingImpl extends FragmentIhrQuestionnaireBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // View id to array slot; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.question, 1);
        sViewsWithIds.put(R.id.questionSecondPart, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.title, 4);
    }

    public FragmentIhrQuestionnaireBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus four ids, so recyclerView is read from bindings[3].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private FragmentIhrQuestionnaireBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
            (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1],
            (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2],
            (androidx.recyclerview.widget.RecyclerView) bindings[3],
            (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root so the binding can be looked up from the view.
        setRootTag(root);
        // Schedules the first rebind so pending state is settled once a frame runs.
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
            // Read under the lock because the flag is written from invalidateAll and
            // executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 15 is the id of the viewModel variable (BR.viewModel)
        if (15 == variableId) {
            // Throws ClassCastException if a different type is passed under this id.
            setViewModel((com.tellalio.android.argus.onboardings.IHRQuestionnaireViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.onboardings.IHRQuestionnaireViewModel ViewModel) {
        // Stored only; the flags are not touched.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flag; no view is written.
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits set, so the binding counts as pending from construction.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
