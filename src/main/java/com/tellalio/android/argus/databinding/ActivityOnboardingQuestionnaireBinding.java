/*
 * Holds the two views that have ids in the onboarding questionnaire layout, plus its
 * IHRQuestionnaireViewModel variable. The subclass passes the views once at construction, and the
 * final fields keep them fixed. The subclass supplies setViewModel; getViewModel returns the
 * stored model, or null before one is set.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.onboardings.IHRQuestionnaireViewModel;

/** Views with ids of the activity_onboarding_questionnaire layout, and its viewModel variable. */
public abstract class ActivityOnboardingQuestionnaireBinding extends ViewDataBinding {
    /**
     * nextButton is typed as a plain View, so callers get only View methods without casting.
     */
    @NonNull
    public final android.view.View nextButton;
    @NonNull
    public final com.tellalio.android.argus.mealplans.CustomViewPager viewpager;
    @Bindable
    protected IHRQuestionnaireViewModel mViewModel;

    protected ActivityOnboardingQuestionnaireBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View nextButton
        , com.tellalio.android.argus.mealplans.CustomViewPager viewpager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nextButton = nextButton;
        this.viewpager = viewpager;
    }

    public abstract void setViewModel(@Nullable IHRQuestionnaireViewModel viewModel);

    @Nullable
    public IHRQuestionnaireViewModel getViewModel() {
        return mViewModel;
    }
}
