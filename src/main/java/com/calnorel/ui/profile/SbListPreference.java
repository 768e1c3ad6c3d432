/*
 * A list preference with a custom row that shows the title and the entry label for the current
 * value, rather than the raw stored value.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

public class SbListPreference extends ListPreference {
    private TextView title;
    private TextView value;

    public SbListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_row_list);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceTitle);
        title.setText(getTitle());

        value = (TextView) view.findViewById(R.id.preferenceValue);
        // getEntry maps the stored value to its label; with no matching entry the text is null and
        // shows empty.
        value.setText(getEntry());
    }
}
