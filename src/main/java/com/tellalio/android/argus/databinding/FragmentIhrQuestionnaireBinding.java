/*
 * Holds the IHR questionnaire layout's id'd views (the question text in two parts, a title and a
 * list) and its viewModel variable. The subclass supplies the views in constructor order.
 * getViewModel returns the last value given to setViewModel, which is null before the first call.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.onboardings.IHRQuestionnaireViewModel;

/** Views with ids of the fragment_ihr_questionnaire layout, and its viewModel variable. */
public abstract class FragmentIhrQuestionnaireBinding extends ViewDataBinding {
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView question;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView questionSecondPart;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView title;
    /**
     * Bindable so that setVariable can set it under its BR id.
     */
    @Bindable
    protected IHRQuestionnaireViewModel mViewModel;

    protected FragmentIhrQuestionnaireBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.tellalio.android.argus.view.XMLTypefaceTextView question
        , com.tellalio.android.argus.view.XMLTypefaceTextView questionSecondPart
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , com.tellalio.android.argus.view.XMLTypefaceTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.question = question;
        this.questionSecondPart = questionSecondPart;
        this.recyclerView = recyclerView;
        this.title = title;
    }

    /**
     * The subclass only assigns the field.
     */
    public abstract void setViewModel(@Nullable IHRQuestionnaireViewModel viewModel);

    @Nullable
    public IHRQuestionnaireViewModel getViewModel() {
        return mViewModel;
    }
}
