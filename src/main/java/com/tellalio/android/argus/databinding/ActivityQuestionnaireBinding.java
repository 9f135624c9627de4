/*
 * Holds only the questionnaire layout's viewModel variable; it has no view fields. The subclass
 * implements setViewModel, and getViewModel returns the stored model, or null until one is set.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;

/** The activity_questionnaire layout's viewModel variable (the screen looks its views up itself). */
public abstract class ActivityQuestionnaireBinding extends ViewDataBinding {
    @Bindable
    protected ClientQuestionnaireViewModel mViewModel;

    /**
     * The subclass passes 0 for the local field count, since no observable fields are watched.
     */
    protected ActivityQuestionnaireBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

    @Nullable
    public ClientQuestionnaireViewModel getViewModel() {
        return mViewModel;
    }
}
