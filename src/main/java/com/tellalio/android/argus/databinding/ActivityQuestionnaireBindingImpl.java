/*
 * Binds the questionnaire layout without looking up any views. The constructor tags the root with
 * this binding and does not request a first rebind. setViewModel only stores the model.
 * executeBindings is empty and no dirty state is kept, so binding never changes a view.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;

public class ActivityQuestionnaireBindingImpl extends ActivityQuestionnaireBinding {

    public ActivityQuestionnaireBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // No mapBindings call is made, because the base class takes no view arguments.
        super(bindingComponent, root, 0);
        // The root's tag is cleared before setRootTag puts this binding in it.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever marked dirty, so this is always false.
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
        // The stored model is only read back by getViewModel; no listener or view depends on it.
        mViewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
