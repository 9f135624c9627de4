/*
 * Binds one nullable Float to a plus/minus row made of the root LinearLayout, a TextView named
 * value, and two ImageViews for minus and plus. The constructor collects the views into a
 * four-slot array and clears their tags, then calls invalidateAll so the first pass runs.
 * setVariable and setVerticalValueMargin store the Float, set a dirty bit and request a rebind.
 * executeBindings later reads and clears the bits under the lock, and if any bit was set it
 * applies the number as value's start and end margin.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.instantheartrate.full.R;

public class ViewPlusMinusValueBindingImpl extends ViewPlusMinusValueBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 2 and 3 of the bindings array hold minus and plus. Slot 0 is the root and slot 1
        // is value, both found through their binding tags, which is why mapBindings is given 4
        // slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.minus, 2);
        sViewsWithIds.put(R.id.plus, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewPlusMinusValueBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewPlusMinusValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The binding tags are cleared on the bound views, and setRootTag then marks the root with
        // this binding.
        this.mboundView0.setTag(null);
        this.value.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned rather than ORed, so bit 0x2 (full rebind) also replaces
                // the all-ones starting value.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 14 is the binding id of verticalValueMargin
        if (14 == variableId) {
            // A non-Float argument throws ClassCastException here, and any other id returns false.
            setVerticalValueMargin((java.lang.Float) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVerticalValueMargin(@Nullable java.lang.Float VerticalValueMargin) {
        this.mVerticalValueMargin = VerticalValueMargin;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and zeroed under the same lock the setter uses, so a change arriving
        // after this snapshot sets a bit again and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float verticalValueMarginJava_lang_FloatUnboxed = 0;
        java.lang.Float verticalValueMargin = mVerticalValueMargin;

        if((dirtyFlags & 0x3L) != 0) {
                // The mask 0x3 matches either the variable bit or the full-rebind bit; safeUnbox
                // turns a null Float into 0, which gives zero margins.
                verticalValueMarginJava_lang_FloatUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(verticalValueMargin);
        }
        if((dirtyFlags & 0x3L) != 0) {

                    com.tellalio.android.argus.view.BindingAdapters.setLayoutMarginStart(this.value, verticalValueMarginJava_lang_FloatUnboxed);
                    com.tellalio.android.argus.view.BindingAdapters.setLayoutMarginEnd(this.value, verticalValueMarginJava_lang_FloatUnboxed);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): verticalValueMargin
        flag 1 (0x2L): null
    flag mapping end*/
}
