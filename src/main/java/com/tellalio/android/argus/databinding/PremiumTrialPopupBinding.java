/*
 * Holds the premium trial popup's id'd views and the TrialViewModel variable. mainLayout is the
 * root view itself, while the other views are its children with ids. The subclass passes the views
 * in constructor order, which is not their slot order in the bindings array. getViewModel returns
 * the last value set, which may be null.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.main_menu.TrialViewModel;

/** Views with ids of the premium_trial_popup layout, and its viewModel variable. */
public abstract class PremiumTrialPopupBinding extends ViewDataBinding {
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView allPremiumFeatures;
    @NonNull
    public final android.widget.ProgressBar loader;
    /**
     * The layout's root: the subclass fills it from bindings[0].
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView okButton;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView terms;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView termsAndService;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView weekFreeTrial;
    /**
     * Null until setViewModel; Bindable so setVariable can reach it by its BR id.
     */
    @Bindable
    protected TrialViewModel mViewModel;

    protected PremiumTrialPopupBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.tellalio.android.argus.view.XMLTypefaceTextView allPremiumFeatures
        , android.widget.ProgressBar loader
        , androidx.constraintlayout.widget.ConstraintLayout mainLayout
        , com.tellalio.android.argus.view.XMLTypefaceTextView okButton
        , com.tellalio.android.argus.view.XMLTypefaceTextView terms
        , com.tellalio.android.argus.view.XMLTypefaceTextView termsAndService
        , com.tellalio.android.argus.view.XMLTypefaceTextView weekFreeTrial) {
        // _localFieldCount is 0 in the subclass, so no observable fields are tracked.
        super(_bindingComponent, _root, _localFieldCount);
        this.allPremiumFeatures = allPremiumFeatures;
        this.loader = loader;
        this.mainLayout = mainLayout;
        this.okButton = okButton;
        this.terms = terms;
        this.termsAndService = termsAndService;
        this.weekFreeTrial = weekFreeTrial;
    }

    public abstract void setViewModel(@Nullable TrialViewModel viewModel);

    @Nullable
    public TrialViewModel getViewModel() {
        return mViewModel;
    }
}
