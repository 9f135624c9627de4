package com.tellalio.android.argus.fragments;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A list of option rows (typed value, one of several choices, date); each change of a value goes
 * to the listener with the option's id, the old and the new value.
 */
public class OptionsFragment extends Fragment {

    public interface OnOptionValueChangeListener {
        void onOptionValueChanged(OptionsFragment fragment, int optionId, Object oldValue, Object newValue);

        boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri value);
    }

    private OnOptionValueChangeListener listener;
    private LinearLayout options;

    public void setOnOptionValueChangeListener(OnOptionValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = new LinearLayout(inflater.getContext());
        options.setOrientation(LinearLayout.VERTICAL);
        return options;
    }

    /** A row whose value is typed in. */
    public void addEditOption(int optionId, CharSequence title, String value, int inputType) {
        EditText edit = new EditText(requireContext());
        edit.setInputType(inputType);
        edit.setText(value);
        edit.addTextChangedListener(new TextWatcher() {
            private String old = value;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String now = s.toString();
                notifyChanged(optionId, old, now);
                old = now;
            }
        });
        addRow(R.id.options_container_id, optionId, title, edit);
    }

    /** A row with one of several choices; the values are the choices' indexes. */
    public void addRadioOption(int optionId, CharSequence title, CharSequence[] choices, int checked) {
        RadioGroup group = new RadioGroup(requireContext());
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            button.setText(choices[i]);
            group.addView(button);
            button.setChecked(i == checked);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            private int old = checked;

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int now = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
                notifyChanged(optionId, old, now);
                old = now;
            }
        });
        addRow(R.id.option_radio_container_id, optionId, title, group);
    }

    /** A row with a date, picked in a dialog. */
    public void addDateOption(int optionId, CharSequence title, Date value) {
        TextView dateView = new TextView(requireContext());
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Date[] current = {value};
        dateView.setText(value == null ? "" : format.format(value));
        dateView.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            if (current[0] != null) {
                calendar.setTime(current[0]);
            }
            new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
                calendar.set(year, month, day);
                Date old = current[0];
                current[0] = calendar.getTime();
                dateView.setText(format.format(current[0]));
                notifyChanged(optionId, old, current[0]);
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        addRow(R.id.option_datetime_container_id, optionId, title, dateView);
    }

    /** Shows a new value in the option's row, if the list has that option. */
    public void setOptionText(int optionId, CharSequence text) {
        View row = options.findViewWithTag(optionId);
        if (row != null) {
            ((TextView) ((ViewGroup) row).getChildAt(1)).setText(text);
        }
    }

    private void addRow(int containerId, int optionId, CharSequence title, View value) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setId(containerId);
        row.setTag(optionId);
        TextView titleView = new TextView(requireContext());
        titleView.setText(title);
        row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        options.addView(row);
    }

    private void notifyChanged(int optionId, Object oldValue, Object newValue) {
        if (listener != null) {
            listener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }
}
