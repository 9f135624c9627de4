/*
 * Holds the diabetes calendar layout's views that have ids, each typed by its view class, and the
 * viewModel variable a screen can set. The subclass finds the views and hands them to the
 * constructor in parameter order. getViewModel returns whatever setViewModel last stored, which
 * may be null.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel;

/** Views with ids of the fragment_diabetes_calendar layout, and its viewModel variable. */
public abstract class FragmentDiabetesCalendarBinding extends ViewDataBinding {
    @NonNull
    public final com.prolificinteractive.materialcalendarview.MaterialCalendarView dayOfWeekCalendarView;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView diabetesPlans;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshView;
    @NonNull
    public final android.widget.TextView toolbarMonthName;
    @NonNull
    public final com.tellalio.android.argus.view.CenteredCustomFontView toolbarProfileIcon;
    @Bindable
    protected DiabetesCalendarViewModel mViewModel;

    protected FragmentDiabetesCalendarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.prolificinteractive.materialcalendarview.MaterialCalendarView dayOfWeekCalendarView
        , androidx.recyclerview.widget.RecyclerView diabetesPlans
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshView
        , android.widget.TextView toolbarMonthName
        , com.tellalio.android.argus.view.CenteredCustomFontView toolbarProfileIcon) {
        // _localFieldCount is the number of observable fields the base class tracks; the subclass
        // passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.dayOfWeekCalendarView = dayOfWeekCalendarView;
        this.diabetesPlans = diabetesPlans;
        this.swipeRefreshView = swipeRefreshView;
        this.toolbarMonthName = toolbarMonthName;
        this.toolbarProfileIcon = toolbarProfileIcon;
    }

    /**
     * The subclass only stores the value; it requests no rebind.
     */
    public abstract void setViewModel(@Nullable DiabetesCalendarViewModel viewModel);

    @Nullable
    public DiabetesCalendarViewModel getViewModel() {
        return mViewModel;
    }
}
