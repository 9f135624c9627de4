/*
 * Holds the four views that have ids in the medicine screen: a fragment container, a toolbar
 * title, a save view and a toolbarCross view. No layout variable is declared, so no view model is
 * bound. The subclass passes each view in once, and the final fields keep them fixed.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

/** Views with ids of the activity_medicine layout. */
public abstract class ActivityMedicineBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout activityWithFragmentContainer;
    @NonNull
    public final XMLTypefaceTextView activityWithFragmentToolbarTextview;
    @NonNull
    public final XMLTypefaceTextView saveMedicine;
    @NonNull
    public final XMLTypefaceTextView toolbarCross;

    /**
     * The parameter order (container, title, save, cross) must match the order the subclass passes
     * its casted slots.
     */
    protected ActivityMedicineBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout activityWithFragmentContainer
        , XMLTypefaceTextView activityWithFragmentToolbarTextview
        , XMLTypefaceTextView saveMedicine
        , XMLTypefaceTextView toolbarCross) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityWithFragmentContainer = activityWithFragmentContainer;
        this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
        this.saveMedicine = saveMedicine;
        this.toolbarCross = toolbarCross;
    }
}
