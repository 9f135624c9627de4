/*
 * Declares the typed binding for the activity_onboarding_starterkit layout, holding its views in
 * public final fields next to a nullable view model slot. The static inflate overloads inflate
 * that fixed layout resource, and bind wraps a tree already inflated from it; both return the
 * concrete subclass as this type. The constructor only copies the view references the subclass
 * passes in, after the ViewDataBinding base constructor has recorded the component, root and local
 * field count. Storing the view model is left to the subclass, and getViewModel returns whatever
 * it stored.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public abstract class ActivityOnboardingStarterkitBinding extends ViewDataBinding {
    /**
     * Each view field is final, annotated non-null and set once in the constructor. The numbered
     * groups (checkMark1 to 3, checkView1 to 3, programDesignedIcon to 3) are separate views that
     * happen to share a type.
     */
    @NonNull
    public final XMLTypefaceTextView billingText;
    @NonNull
    public final XMLTypefaceTextView cancelProgram;
    @NonNull
    public final LinearLayout cancelView;
    @NonNull
    public final TextView checkMark1;
    @NonNull
    public final TextView checkMark2;
    @NonNull
    public final TextView checkMark3;
    @NonNull
    public final RelativeLayout checkView1;
    @NonNull
    public final RelativeLayout checkView2;
    @NonNull
    public final RelativeLayout checkView3;
    @NonNull
    public final CenteredCustomFontView cross;
    @NonNull
    public final XMLTypefaceTextView featureTitle;
    @NonNull
    public final XMLTypefaceTextView fitnessBuddyPremiumText;
    @NonNull
    public final ImageView headerImage;
    @NonNull
    public final XMLTypefaceTextView headerText;
    @NonNull
    public final RelativeLayout headerView;
    @NonNull
    public final XMLTypefaceTextView heartRateReport;
    @NonNull
    public final XMLTypefaceTextView improveDiet;
    @NonNull
    public final LinearLayout premiumFeatureView;
    @NonNull
    public final CenteredCustomFontView programDesignedIcon;
    @NonNull
    public final CenteredCustomFontView programDesignedIcon2;
    @NonNull
    public final CenteredCustomFontView programDesignedIcon3;
    @NonNull
    public final XMLTypefaceTextView programName;
    @NonNull
    public final RelativeLayout startProgram;
    @NonNull
    public final XMLTypefaceTextView startProgramText;
    @NonNull
    public final ConstraintLayout trialLayout;
    @NonNull
    public final LinearLayout trialView;
    @NonNull
    public final XMLTypefaceTextView unlimitedMeasurements;
    @Bindable
    protected IHROnBoardingViewModel mViewModel;

    /**
     * The views follow the base arguments in the same order as the fields. Several parameters
     * share a type, such as three TextViews and six RelativeLayouts, so a swapped argument still
     * compiles but wires the wrong view.
     */
    protected ActivityOnboardingStarterkitBinding(Object _bindingComponent, View _root,
            int _localFieldCount, XMLTypefaceTextView billingText,
            XMLTypefaceTextView cancelProgram, LinearLayout cancelView,
            TextView checkMark1, TextView checkMark2, TextView checkMark3,
            RelativeLayout checkView1, RelativeLayout checkView2,
            RelativeLayout checkView3, CenteredCustomFontView cross,
            XMLTypefaceTextView featureTitle, XMLTypefaceTextView fitnessBuddyPremiumText,
            ImageView headerImage, XMLTypefaceTextView headerText, RelativeLayout headerView,
            XMLTypefaceTextView heartRateReport, XMLTypefaceTextView improveDiet,
            LinearLayout premiumFeatureView, CenteredCustomFontView programDesignedIcon,
            CenteredCustomFontView programDesignedIcon2,
            CenteredCustomFontView programDesignedIcon3, XMLTypefaceTextView programName,
            RelativeLayout startProgram, XMLTypefaceTextView startProgramText,
            ConstraintLayout trialLayout, LinearLayout trialView,
            XMLTypefaceTextView unlimitedMeasurements) {
        // The base constructor must run before any field is assigned; it records the component and
        // root and sets up tracking for _localFieldCount observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.billingText = billingText;
        this.cancelProgram = cancelProgram;
        this.cancelView = cancelView;
        this.checkMark1 = checkMark1;
        this.checkMark2 = checkMark2;
        this.checkMark3 = checkMark3;
        this.checkView1 = checkView1;
        this.checkView2 = checkView2;
        this.checkView3 = checkView3;
        this.cross = cross;
        this.featureTitle = featureTitle;
        this.fitnessBuddyPremiumText = fitnessBuddyPremiumText;
        this.headerImage = headerImage;
        this.headerText = headerText;
        this.headerView = headerView;
        this.heartRateReport = heartRateReport;
        this.improveDiet = improveDiet;
        this.premiumFeatureView = premiumFeatureView;
        this.programDesignedIcon = programDesignedIcon;
        this.programDesignedIcon2 = programDesignedIcon2;
        this.programDesignedIcon3 = programDesignedIcon3;
        this.programName = programName;
        this.startProgram = startProgram;
        this.startProgramText = startProgramText;
        this.trialLayout = trialLayout;
        this.trialView = trialView;
        this.unlimitedMeasurements = unlimitedMeasurements;
    }

    /**
     * Left abstract so the concrete binding decides how a new view model is stored and whether the
     * views are refreshed; the parameter accepts null.
     */
    public abstract void setViewModel(@Nullable IHROnBoardingViewModel ihrOnBoardingViewModel);

    /**
     * Returns the last stored view model, or null if none has been set.
     */
    @Nullable
    public IHROnBoardingViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default binding component. attachToRoot true adds the inflated tree to root, while
     * false only uses root for the layout parameters.
     */
    @NonNull
    public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Always inflates activity_onboarding_starterkit through inflateInternal, so the binding type
     * and the layout resource can never mismatch.
     */
    @NonNull
    @Deprecated
    public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ActivityOnboardingStarterkitBinding>inflateInternal(inflater, R.layout.activity_onboarding_starterkit, root, attachToRoot, bindingComponent);
    }

    /**
     * Overload for callers without a parent; it forwards to the two-argument form with the default
     * component.
     */
    @NonNull
    public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object bindingComponent) {
        return ViewDataBinding.<ActivityOnboardingStarterkitBinding>inflateInternal(inflater, R.layout.activity_onboarding_starterkit, null, false, bindingComponent);
    }

    @NonNull
    public static ActivityOnboardingStarterkitBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOnboardingStarterkitBinding bind(@NonNull View view,
            @Nullable Object bindingComponent) {
        return (ActivityOnboardingStarterkitBinding)bind(bindingComponent, view, R.layout.activity_onboarding_starterkit);
    }
}
