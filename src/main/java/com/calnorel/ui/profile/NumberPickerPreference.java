package com.calnorel.ui.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calnorel.R;

/**
 * Row whose number is picked in a dialog, from 0 to 1000 in steps of 50. The number is stored
 * as a String (the cache size settings read it that way); the row shows it through the format
 * set with setFormat.
 */
public class NumberPickerPreference extends DialogPreference {
    private static final String DEFAULT_VALUE = "250";
    private static final int STEP = 50;
    private static final int MAX_VALUE = 1000;

    private String format = "%s";
    private String value = DEFAULT_VALUE;
    private NumberPicker picker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_row);
    }

    /**
     * Format for the shown value, with one %s for the number, for example "%s MB".
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Shows the current value, in the format, as the summary.
     */
    public void update() {
        setSummary(String.format(format, value));
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        TextView valueText = (TextView) view.findViewById(R.id.preferenceValue);
        valueText.setText(getSummary());
    }

    @Override
    protected View onCreateDialogView() {
        String[] choices = new String[MAX_VALUE / STEP + 1];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = Integer.toString(i * STEP);
        }
        picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(choices.length - 1);
        picker.setDisplayedValues(choices);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        int current;
        try {
            current = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            current = Integer.parseInt(DEFAULT_VALUE);
        }
        // A stored value between two steps shows the nearest step.
        picker.setValue(Math.max(0, Math.min(picker.getMaxValue(), Math.round(current / (float) STEP))));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }
        String newValue = Integer.toString(picker.getValue() * STEP);
        // The change listener may refuse the value, which then is not stored.
        if (callChangeListener(newValue)) {
            value = newValue;
            persistString(newValue);
            update();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedString(DEFAULT_VALUE);
        } else {
            value = defaultValue != null ? (String) defaultValue : DEFAULT_VALUE;
            persistString(value);
        }
    }
}
