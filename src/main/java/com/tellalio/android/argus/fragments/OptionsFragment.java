package com.tellalio.android.argus.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A vertical list of option rows, each under a numeric option id. A row added again under the
 * same id replaces the old one in place. A change the user makes reaches the listener with the
 * old and the new value; values set by code do not.
 */
public class OptionsFragment extends Fragment {

    public interface OnOptionValueChangeListener {
        void onOptionValueChanged(OptionsFragment fragment, int optionId, Object oldValue, Object newValue);

        boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri);
    }

    /** One option: its current value, its row and the control in the row that holds the value. */
    public static class OptionValue {
        public final int id;
        public Object value;
        public final View row;
        public final View control;

        OptionValue(int id, Object value, View row, View control) {
            this.id = id;
            this.value = value;
            this.row = row;
            this.control = control;
        }
    }

    public final SparseArray<OptionValue> mOptionsValues = new SparseArray<>();

    @Nullable
    private OnOptionValueChangeListener mListener;
    private LinearLayout mContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = new LinearLayout(inflater.getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mOptionsValues.size(); i++) {
            View row = mOptionsValues.valueAt(i).row;
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            mContainer.addView(row);
        }
        return mContainer;
    }

    public void setOnOptionValueChangeListener(@Nullable OnOptionValueChangeListener listener) {
        mListener = listener;
    }

    public void setOptionEnabled(int optionId, boolean enabled) {
        OptionValue option = mOptionsValues.get(optionId);
        if (option != null) {
            option.row.setEnabled(enabled);
            option.control.setEnabled(enabled);
        }
    }

    /** Puts the row of the option in the list: in the place of an earlier row of the same id, else at the end. */
    protected OptionValue putOption(int optionId, Object value, View row, View control) {
        OptionValue old = mOptionsValues.get(optionId);
        OptionValue option = new OptionValue(optionId, value, row, control);
        mOptionsValues.put(optionId, option);
        if (mContainer != null) {
            int index = old == null ? -1 : mContainer.indexOfChild(old.row);
            if (index >= 0) {
                mContainer.removeViewAt(index);
                mContainer.addView(row, index);
            } else {
                mContainer.addView(row);
            }
        }
        return option;
    }

    /** Called when the user changes an option: keeps the new value and tells the listener. */
    protected void onUserChangedValue(int optionId, Object newValue) {
        OptionValue option = mOptionsValues.get(optionId);
        if (option == null) {
            return;
        }
        Object oldValue = option.value;
        if (newValue == null ? oldValue == null : newValue.equals(oldValue)) {
            return;
        }
        option.value = newValue;
        if (mListener != null) {
            mListener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }
}
