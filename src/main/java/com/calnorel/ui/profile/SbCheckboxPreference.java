/*
 * A checkbox preference drawn with a custom row showing the title, the summary and a checkbox. On
 * bind, the checkbox takes the stored checked state, and user toggles are forwarded to the
 * preference's change listener rather than stored here.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnorel.R;

public class SbCheckboxPreference extends CheckBoxPreference {
    private TextView title;
    private TextView summary;
    private CheckBox value;

    public SbCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_row_checkbox);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        summary = (TextView) view.findViewById(R.id.preferenceSummary);
        summary.setText(getSummary());
        
        value = (CheckBox) view.findViewById(R.id.preferenceValue);
        // The listener is cleared first, so restoring the state on a reused row does not fire the
        // previous callback.
        value.setOnCheckedChangeListener(null);
        value.setChecked(super.isChecked());
        value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only notifies and never calls setChecked, so the stored value changes only if
                // the listener changes it. A change listener must be registered.
                getOnPreferenceChangeListener().onPreferenceChange(SbCheckboxPreference.this, value.isChecked());
            }
        });
    }
}
