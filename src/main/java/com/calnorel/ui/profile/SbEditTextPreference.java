/*
 * An edit-text preference drawn on the shared row layout, showing the title and the current stored
 * text as its value; editing uses the inherited dialog.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

public class SbEditTextPreference extends EditTextPreference {
    private TextView title;
    private TextView value;

    public SbEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setLayoutResource(R.layout.preference_row);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        value = (TextView) view.findViewById(R.id.preferenceValue);
        // getText returns the persisted string, so each bind shows the last saved edit.
        value.setText(getText());
    }
}
