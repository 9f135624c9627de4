/*
 * Holds the twelve views that have ids in the last-chance trial popup, plus its TrialViewModel
 * variable. The constructor takes the views in alphabetical order of field name, not layout order.
 * The subclass must pass its slots in that same order. Every field is final and non-null, so the
 * views are fixed once the binding is built. The subclass supplies setViewModel; getViewModel
 * returns what it stored, or null before then.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.main_menu.TrialViewModel;

/** Views with ids of the activity_last_chance_trial_popup layout, and its viewModel variable. */
public abstract class ActivityLastChanceTrialPopupBinding extends ViewDataBinding {
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView allPremiumFeatures;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView cancelAtAnytime;
    @NonNull
    public final com.tellalio.android.argus.view.CenteredCustomFontView cancelIcon;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView claimTrail;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView freeTrial;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView lastChanceTrial;
    /**
     * loader is a plain ProgressBar, unlike the text and icon views around it.
     */
    @NonNull
    public final android.widget.ProgressBar loader;
    /**
     * mainLayout is the layout's root view, which the subclass takes from slot 0 rather than
     * finding by id.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;
    @NonNull
    public final com.tellalio.android.argus.view.CenteredCustomFontView premiumIcon;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView renewText;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView termsAndService;
    @NonNull
    public final com.tellalio.android.argus.view.CenteredCustomFontView trialIcon;
    @Bindable
    protected TrialViewModel mViewModel;

    /**
     * The views arrive as twelve positional arguments of mixed types. Passing them in the wrong
     * order would put a view in the wrong field, or fail at the subclass's cast.
     */
    protected ActivityLastChanceTrialPopupBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.tellalio.android.argus.view.XMLTypefaceTextView allPremiumFeatures
        , com.tellalio.android.argus.view.XMLTypefaceTextView cancelAtAnytime
        , com.tellalio.android.argus.view.CenteredCustomFontView cancelIcon
        , com.tellalio.android.argus.view.XMLTypefaceTextView claimTrail
        , com.tellalio.android.argus.view.XMLTypefaceTextView freeTrial
        , com.tellalio.android.argus.view.XMLTypefaceTextView lastChanceTrial
        , android.widget.ProgressBar loader
        , androidx.constraintlayout.widget.ConstraintLayout mainLayout
        , com.tellalio.android.argus.view.CenteredCustomFontView premiumIcon
        , com.tellalio.android.argus.view.XMLTypefaceTextView renewText
        , com.tellalio.android.argus.view.XMLTypefaceTextView termsAndService
        , com.tellalio.android.argus.view.CenteredCustomFontView trialIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.allPremiumFeatures = allPremiumFeatures;
        this.cancelAtAnytime = cancelAtAnytime;
        this.cancelIcon = cancelIcon;
        this.claimTrail = claimTrail;
        this.freeTrial = freeTrial;
        this.lastChanceTrial = lastChanceTrial;
        this.loader = loader;
        this.mainLayout = mainLayout;
        this.premiumIcon = premiumIcon;
        this.renewText = renewText;
        this.termsAndService = termsAndService;
        this.trialIcon = trialIcon;
    }

    public abstract void setViewModel(@Nullable TrialViewModel viewModel);

    @Nullable
    public TrialViewModel getViewModel() {
        return mViewModel;
    }
}
