/*
 * Holds the registration gift popup's id'd views (an image, texts, a loader) and its
 * TrialViewModel variable. mainLayout is the root; the rest are children with ids. The subclass
 * supplies them in constructor order, which differs from their slot order. getViewModel returns
 * what setViewModel last stored.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.main_menu.TrialViewModel;

/** Views with ids of the registration_gift_popup layout, and its viewModel variable. */
public abstract class RegistrationGiftPopupBinding extends ViewDataBinding {
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView cancelAnytime;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView getUnlimited;
    /**
     * The only ImageView among the fields; the subclass takes it from bindings[1].
     */
    @NonNull
    public final android.widget.ImageView giftImage;
    @NonNull
    public final android.widget.ProgressBar loader;
    /**
     * The root view, filled from bindings[0] by the subclass.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView measurementGift;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView startMeasurements;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView termsAndService;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView thanksMsg;
    /**
     * Null until set; Bindable so it has a BR id that setVariable matches.
     */
    @Bindable
    protected TrialViewModel mViewModel;

    protected RegistrationGiftPopupBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.tellalio.android.argus.view.XMLTypefaceTextView cancelAnytime
        , com.tellalio.android.argus.view.XMLTypefaceTextView getUnlimited
        , android.widget.ImageView giftImage
        , android.widget.ProgressBar loader
        , androidx.constraintlayout.widget.ConstraintLayout mainLayout
        , com.tellalio.android.argus.view.XMLTypefaceTextView measurementGift
        , com.tellalio.android.argus.view.XMLTypefaceTextView startMeasurements
        , com.tellalio.android.argus.view.XMLTypefaceTextView termsAndService
        , com.tellalio.android.argus.view.XMLTypefaceTextView thanksMsg) {
        // The subclass passes 0, so no observable fields are tracked.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelAnytime = cancelAnytime;
        this.getUnlimited = getUnlimited;
        this.giftImage = giftImage;
        this.loader = loader;
        this.mainLayout = mainLayout;
        this.measurementGift = measurementGift;
        this.startMeasurements = startMeasurements;
        this.termsAndService = termsAndService;
        this.thanksMsg = thanksMsg;
    }

    public abstract void setViewModel(@Nullable TrialViewModel viewModel);

    @Nullable
    public TrialViewModel getViewModel() {
        return mViewModel;
    }
}
