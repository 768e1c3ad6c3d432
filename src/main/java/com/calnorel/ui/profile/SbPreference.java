/*
 * A plain preference drawn on the shared row layout, showing its title and putting its summary
 * text in the value slot on every bind.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

public class SbPreference extends Preference {
    private TextView title;
    private TextView value;

    public SbPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_row);
    }
    
    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        value = (TextView) view.findViewById(R.id.preferenceValue);
        // The summary fills the value slot, which the edit-text and list variants use for their
        // stored value.
        value.setText(getSummary());
    }
}
