/*
 * Holds the four views that have ids in the client questionnaires layout, plus the view model
 * bound to it. The subclass constructor passes the views in once; the fields are final, so they
 * never change afterwards. The subclass supplies setViewModel and stores into mViewModel;
 * getViewModel only reads that back and returns null until a model is set.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;

/** Views with ids of the activity_clientquestionnaires layout, and its viewModel variable. */
public abstract class ActivityClientquestionnairesBinding extends ViewDataBinding {
    @NonNull
    public final TextView backButton;
    @NonNull
    public final LinearLayout llDots;
    @NonNull
    public final TextView nextButton;
    @NonNull
    public final ViewPager viewpager;
    @Bindable
    protected ClientQuestionnaireViewModel mViewModel;

    /**
     * The local field count is how many observable fields the binding watches; the subclass passes
     * 0.
     */
    protected ActivityClientquestionnairesBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView backButton, LinearLayout llDots, TextView nextButton, ViewPager viewpager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.llDots = llDots;
        this.nextButton = nextButton;
        this.viewpager = viewpager;
    }

    public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

    @Nullable
    public ClientQuestionnaireViewModel getViewModel() {
        return mViewModel;
    }
}
