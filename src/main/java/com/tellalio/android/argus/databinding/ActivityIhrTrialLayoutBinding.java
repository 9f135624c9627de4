/*
 * Declares the typed binding for the activity_ihr_trial_layout layout, holding its views in public
 * final fields next to a nullable view model slot. Callers get an instance from the static inflate
 * overloads, which inflate that fixed layout resource, or from bind, which wraps a tree already
 * inflated from it. The constructor only stores the view references that the concrete subclass
 * passes in. Storing a new view model is left to the subclass; this class only reads it back.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.onboardings.IHROnBoardingViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityIhrTrialLayoutBinding extends ViewDataBinding {
    /**
     * Every view field is final, annotated non-null and assigned once in the constructor, so each
     * one refers to the same view for the whole life of the binding.
     */
    @NonNull
    public final XMLTypefaceTextView allPremiumFeatures;
    @NonNull
    public final XMLTypefaceTextView cancelAtAnytime;
    @NonNull
    public final CenteredCustomFontView cancelIcon;
    @NonNull
    public final RelativeLayout cancelView;
    @NonNull
    public final XMLTypefaceTextView claimTrail;
    @NonNull
    public final CenteredCustomFontView cross;
    @NonNull
    public final XMLTypefaceTextView featureTitle;
    @NonNull
    public final XMLTypefaceTextView fitnessBuddyPremiumText;
    @NonNull
    public final XMLTypefaceTextView freeTrial;
    @NonNull
    public final XMLTypefaceTextView headerText;
    @NonNull
    public final RelativeLayout nextBtnView;
    @NonNull
    public final RelativeLayout premiumFeatureView;
    @NonNull
    public final CenteredCustomFontView premiumIcon;
    @NonNull
    public final XMLTypefaceTextView premiumText;
    @NonNull
    public final XMLTypefaceTextView termsAndService;
    @NonNull
    public final CenteredCustomFontView trialIcon;
    @NonNull
    public final ConstraintLayout trialLayout;
    @NonNull
    public final XMLTypefaceTextView trialText;
    @NonNull
    public final RelativeLayout trialView;
    @Bindable
    protected IHROnBoardingViewModel mViewModel;

    /**
     * The views come after the base arguments in the same order as the fields. Several share a
     * type, so swapping two arguments would still compile but wire the wrong view.
     */
    protected ActivityIhrTrialLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , XMLTypefaceTextView allPremiumFeatures, XMLTypefaceTextView cancelAtAnytime,
        CenteredCustomFontView cancelIcon, RelativeLayout cancelView,
        XMLTypefaceTextView claimTrail, CenteredCustomFontView cross,
        XMLTypefaceTextView featureTitle, XMLTypefaceTextView fitnessBuddyPremiumText,
        XMLTypefaceTextView freeTrial, XMLTypefaceTextView headerText,
        RelativeLayout nextBtnView, RelativeLayout premiumFeatureView,
        CenteredCustomFontView premiumIcon, XMLTypefaceTextView premiumText,
        XMLTypefaceTextView termsAndService, CenteredCustomFontView trialIcon,
        ConstraintLayout trialLayout, XMLTypefaceTextView trialText,
        RelativeLayout trialView) {
        // The base constructor must run first; it records the component and root and sets up
        // tracking for _localFieldCount observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.allPremiumFeatures = allPremiumFeatures;
        this.cancelAtAnytime = cancelAtAnytime;
        this.cancelIcon = cancelIcon;
        this.cancelView = cancelView;
        this.claimTrail = claimTrail;
        this.cross = cross;
        this.featureTitle = featureTitle;
        this.fitnessBuddyPremiumText = fitnessBuddyPremiumText;
        this.freeTrial = freeTrial;
        this.headerText = headerText;
        this.nextBtnView = nextBtnView;
        this.premiumFeatureView = premiumFeatureView;
        this.premiumIcon = premiumIcon;
        this.premiumText = premiumText;
        this.termsAndService = termsAndService;
        this.trialIcon = trialIcon;
        this.trialLayout = trialLayout;
        this.trialText = trialText;
        this.trialView = trialView;
    }

    public abstract void setViewModel(@Nullable IHROnBoardingViewModel ihrOnBoardingViewModel);

    /**
     * Returns the last stored view model, or null if none has been set.
     */
    @Nullable
    public IHROnBoardingViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default binding component. With attachToRoot true the inflated tree is added to
     * root; with false, root only supplies layout parameters.
     */
    @NonNull
    public static ActivityIhrTrialLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Always inflates activity_ihr_trial_layout through inflateInternal, so whatever component is
     * supplied, the result belongs to this layout.
     */
    @NonNull
    @Deprecated
    public static ActivityIhrTrialLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ActivityIhrTrialLayoutBinding>inflateInternal(inflater, R.layout.activity_ihr_trial_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityIhrTrialLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null parent and attachToRoot false, so the root comes back unattached and its
     * parent-dependent layout attributes are not resolved here.
     */
    @NonNull
    @Deprecated
    public static ActivityIhrTrialLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object bindingComponent) {
        return ViewDataBinding.<ActivityIhrTrialLayoutBinding>inflateInternal(inflater, R.layout.activity_ihr_trial_layout, null, false, bindingComponent);
    }

    @NonNull
    public static ActivityIhrTrialLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Calls the base class's static bind with this layout's resource ID and narrows the result to
     * this type; the view is expected to be the root of this layout.
     */
    @NonNull
    @Deprecated
    public static ActivityIhrTrialLayoutBinding bind(@NonNull View view,
            @Nullable Object bindingComponent) {
        return (ActivityIhrTrialLayoutBinding)bind(bindingComponent, view, R.layout.activity_ihr_trial_layout);
    }
}
