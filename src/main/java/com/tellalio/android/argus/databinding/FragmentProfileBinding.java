/*
 * Gives the profile layout a viewModel variable typed as the diabetes calendar view model, and
 * exposes no views besides the root the base class keeps.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel;

/** The fragment_profile layout and its viewModel variable (the fragment looks its views up itself). */
public abstract class FragmentProfileBinding extends ViewDataBinding {
    /**
     * Null until setViewModel runs; Bindable so it has a BR id for setVariable.
     */
    @Bindable
    protected DiabetesCalendarViewModel mViewModel;

    protected FragmentProfileBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable DiabetesCalendarViewModel viewModel);

    @Nullable
    public DiabetesCalendarViewModel getViewModel() {
        return mViewModel;
    }
}
