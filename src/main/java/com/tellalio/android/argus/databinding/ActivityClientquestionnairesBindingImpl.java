/*
 * Binds the client questionnaires layout. The public constructor has mapBindings find the four
 * views with ids, places them in slots by sViewsWithIds, hands them to the base class and requests
 * a first rebind. The only binding logic is in setViewModel, which wires the Back button to the
 * view model when the model is set. executeBindings does nothing, and no dirty state is kept.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;

/** The layout's binding: Back calls the view model's onBackClick. */
public class ActivityClientquestionnairesBindingImpl extends ActivityClientquestionnairesBinding {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root, so the array needs
     * five slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.backButton, 1);
        sViewsWithIds.put(R.id.llDots, 2);
        sViewsWithIds.put(R.id.nextButton, 3);
        sViewsWithIds.put(R.id.viewpager, 4);
    }

    public ActivityClientquestionnairesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots hold the root plus the four mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityClientquestionnairesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the slot numbers from sViewsWithIds: 1 Back, 2 dots, 3 Next, 4 pager.
        super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[2],
                (TextView) bindings[3], (ViewPager) bindings[4]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever marked dirty here, so this is always false.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 15 is the id of the viewModel variable (BR.viewModel)
        if (15 == variableId) {
            setViewModel((ClientQuestionnaireViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel) {
        mViewModel = viewModel;
        // A null model clears the click listener. Otherwise the lambda captures this model, so
        // setting a new one replaces the listener instead of adding another.
        backButton.setOnClickListener(viewModel == null ? null : v -> viewModel.onBackClick());
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
