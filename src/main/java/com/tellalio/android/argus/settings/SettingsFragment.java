/*
 * Builds the option rows of the settings screens and reports the user's edits. Each add method
 * creates a control, wires its listener to onUserChangedValue and hands it to put. put lays out
 * the title and control in one row, shows the start value through setControl and registers the row
 * with putOption. Values set by code go through setOptionValue and setControl. The mSettingControl
 * flag and, for spinners, a stored position keep those values from coming back as user changes.
 */
package com.tellalio.android.argus.settings;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.OptionsFragment;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The option rows of the settings screens: text, number, switch, list (spinner), choice (radio)
 * and date rows. Each row's view carries the id of its kind (options_container_id,
 * option_switch_container_id, option_spinner_container_id, option_radio_container_id,
 * option_datetime_container_id), which the screens use to size the rows.
 */
public class SettingsFragment extends OptionsFragment {

    /**
     * Shows numbers with at most one decimal: 72.0 as "72", 72.34 as "72.3".
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.#");

    /** True while code sets a control, so that the control's own listeners report nothing. */
    private boolean mSettingControl;

    public void addTextOption(int optionId, CharSequence title, String value) {
        addEditOption(optionId, title, value, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * A null value shows an empty field; the user's edits come back as a Double.
     */
    public void addNumberOption(int optionId, CharSequence title, Double value) {
        addEditOption(optionId, title, value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    private void addEditOption(int optionId, CharSequence title, Object value, int inputType) {
        EditText editText = new EditText(requireContext());
        editText.setInputType(inputType);
        editText.setMinEms(5);
        // TYPE_CLASS_TEXT (1) and TYPE_CLASS_NUMBER (2) share no bit, so this test tells the
        // number rows from the text rows.
        boolean number = (inputType & InputType.TYPE_CLASS_NUMBER) != 0;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText called from setControl runs this watcher synchronously, so the flag
                // drops the change made by code.
                if (mSettingControl) return;
                if (!number) {
                    onUserChangedValue(optionId, s.toString());
                    return;
                }
                // An empty field fails to parse as well, so clearing a number reports nothing and
                // the last value stands.
                try {
                    onUserChangedValue(optionId, Double.valueOf(s.toString()));
                } catch (NumberFormatException e) {
                    // An unfinished number changes nothing yet.
                }
            }
        });
        put(optionId, title, value, editText, R.id.options_container_id);
    }

    public void addSwitchOption(int optionId, CharSequence title, boolean checked) {
        SwitchCompat switchView = new SwitchCompat(requireContext());
        // The listener also fires for setChecked, so the flag filters out the changes made in
        // setControl.
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            if (!mSettingControl) onUserChangedValue(optionId, isChecked);
        });
        put(optionId, title, checked, switchView, R.id.option_switch_container_id);
    }

    /** A list to choose one of; the value is the index of the chosen item. */
    public void addSpinnerOption(int optionId, CharSequence title, CharSequence[] items, int selected) {
        Spinner spinner = new Spinner(requireContext(), Spinner.MODE_DROPDOWN);
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, items));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports a position set by code later, during layout; the spinner's tag holds that position.
                if (mSettingControl || Integer.valueOf(position).equals(parent.getTag(R.id.option_spinner_container_id))) return;
                // Remembers the reported position so that a repeated callback for the same
                // position is dropped.
                parent.setTag(R.id.option_spinner_container_id, position);
                onUserChangedValue(optionId, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        put(optionId, title, selected, spinner, R.id.option_spinner_container_id);
    }

    /** Buttons to choose one of; the value is the index of the chosen item, null while none is. */
    public void addRadioOption(int optionId, CharSequence title, CharSequence[] items, Integer selected) {
        RadioGroup group = new RadioGroup(requireContext());
        group.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(requireContext());
            // Each button needs its own id, both for group.check and for mapping checkedId back to
            // a child index.
            button.setId(View.generateViewId());
            button.setText(items[i]);
            group.addView(button);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // Reports the checked button's position among the group's children, the same index
            // that setControl checks.
            if (!mSettingControl) onUserChangedValue(optionId, g.indexOfChild(g.findViewById(checkedId)));
        });
        put(optionId, title, selected, group, R.id.option_radio_container_id);
    }

    /** A date, picked in a calendar dialog; null while none is set. */
    public void addDateOption(int optionId, CharSequence title, Date date) {
        TextView dateView = new TextView(requireContext());
        dateView.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // The stored value is read at tap time, so a date set later through setOptionValue is
            // used; with no date set, the dialog opens on today.
            Object current = mOptionsValues.get(optionId).value;
            if (current != null) calendar.setTime((Date) current);
            new DatePickerDialog(v.getContext(), (picker, year, month, day) -> {
                Calendar picked = Calendar.getInstance();
                // clear() drops the current time of day, so the picked date falls at midnight in
                // the default time zone.
                picked.clear();
                picked.set(year, month, day);
                // The date is shown under the flag first, then reported as the user's change.
                setControl(dateView, picked.getTime());
                onUserChangedValue(optionId, picked.getTime());
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        put(optionId, title, date, dateView, R.id.option_datetime_container_id);
    }

    /** Shows a new value in the option's row without reporting it as the user's change. */
    public void setOptionValue(int optionId, Object value) {
        OptionValue option = mOptionsValues.get(optionId);
        // An id with no row is ignored.
        if (option != null) {
            option.value = value;
            setControl(option.control, value);
        }
    }

    private void put(int optionId, CharSequence title, Object value, View control, int rowId) {
        Context context = requireContext();
        LinearLayout row = new LinearLayout(context);
        row.setId(rowId);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        // The title takes whatever width the control leaves: zero width with weight 1.
        row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(control, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shows the start value under the flag before the row is registered, so nothing is
        // reported.
        setControl(control, value);
        putOption(optionId, value, row, control);
    }

    private void setControl(View control, Object value) {
        mSettingControl = true;
        try {
            // Order matters: SwitchCompat and EditText are both TextViews, so they must be matched
            // before the TextView branch, which expects a Date.
            if (control instanceof SwitchCompat) {
                ((SwitchCompat) control).setChecked(Boolean.TRUE.equals(value));
            } else if (control instanceof Spinner) {
                // The tag is set before setSelection so that the spinner's later callback for the
                // same position is dropped; null selects the first item.
                int position = value == null ? 0 : (Integer) value;
                control.setTag(R.id.option_spinner_container_id, position);
                ((Spinner) control).setSelection(position);
            } else if (control instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) control;
                // The value is a child index; null unchecks every button.
                if (value == null) group.clearCheck();
                else group.check(group.getChildAt((Integer) value).getId());
            } else if (control instanceof EditText) {
                ((EditText) control).setText(value == null ? "" : value instanceof Double ? NUMBER_FORMAT.format(value) : value.toString());
            } else if (control instanceof TextView) {
                ((TextView) control).setText(value == null ? "" : DateFormat.getDateInstance().format((Date) value));
            }
        } finally {
            // Reset in finally so that a failed cast still leaves the listeners reporting again.
            mSettingControl = false;
        }
    }
}
