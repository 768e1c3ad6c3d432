/*
 * A switch preference drawn with a custom row that uses a SwitchCompat and shows the title. On
 * bind, the switch takes the stored checked state, and user toggles are forwarded to the
 * preference's change listener instead of being stored here.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnorel.R;

public class SbSwitchOnOffPreference extends SwitchPreference {
    private TextView title;
    private TextView summary;
    private SwitchCompat value;

    public SbSwitchOnOffPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_row_switch);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());
        
        value = (SwitchCompat) view.findViewById(R.id.preferenceValue);
        // Cleared before setChecked, so restoring state on a reused row does not fire the previous
        // callback.
        value.setOnCheckedChangeListener(null);
        value.setChecked(super.isChecked());
        value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only notifies and never calls setChecked, so the stored value changes only if
                // the listener does it; a change listener must be registered.
                getOnPreferenceChangeListener().onPreferenceChange(SbSwitchOnOffPreference.this, value.isChecked());
            }
        });
    }
}
