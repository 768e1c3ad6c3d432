/*
 * A preference category header drawn with a custom layout, whose title view is filled from
 * getTitle on every bind.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

public class SbPreferenceCategory extends PreferenceCategory {
    private TextView title;

    public SbPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setLayoutResource(R.layout.preference_category_row);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        title = (TextView) view.findViewById(R.id.preferenceCategoryTitle);
        title.setText(getTitle());
    }
}
